package JP.BrileTec.chatutility.bootstrap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;

/**
 * The start on Forge and NeoForge. The loader has already put the nested runtime jar on the class
 * path (jarjar), so its classes are found by name; every loader class is reached by reflection.
 */
final class ChatUtilityUniversalRuntime {
    private static final String MOD_ID = "chatutility";

    enum LoaderKind {
        FORGE(
            "net.minecraftforge.fml.loading.FMLPaths",
            "net.minecraftforge.fml.ModList",
            "net.minecraftforge.fml.ModContainer",
            "net.minecraftforge.client.ConfigScreenHandler$ConfigScreenFactory",
            "net.minecraftforge.eventbus.api.IEventBus"
        ),
        NEOFORGE(
            "net.neoforged.fml.loading.FMLPaths",
            "net.neoforged.fml.ModList",
            "net.neoforged.fml.ModContainer",
            "net.neoforged.neoforge.client.gui.IConfigScreenFactory",
            "net.neoforged.bus.api.IEventBus"
        );

        /**
         * The class whose presence tells that this loader is running, as PlatformPaths checks it.
         */
        final String pathsClass;
        final String modListClass;
        final String modContainerClass;
        final String configScreenClass;
        final String eventBusClass;

        LoaderKind(String pathsClass, String modListClass, String modContainerClass, String configScreenClass, String eventBusClass) {
            this.pathsClass = pathsClass;
            this.modListClass = modListClass;
            this.modContainerClass = modContainerClass;
            this.configScreenClass = configScreenClass;
            this.eventBusClass = eventBusClass;
        }
    }

    private ChatUtilityUniversalRuntime() {
    }

    static void launch(LoaderKind kind, String entryClassName) {
        launch(kind, entryClassName, null, null);
    }

    /**
     * Creates the entry class; with a bus and an event class, the entry's public onClientTick()
     * then runs each time that event is posted on the bus.
     */
    static void launch(LoaderKind kind, String entryClassName, Object eventBus, Class<?> clientTickEventClass) {
        Object entry;
        try {
            entry = Class.forName(entryClassName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw failure("Failed to start " + entryClassName + " on " + kind + ".", exception);
        }
        if (eventBus == null || clientTickEventClass == null) {
            return;
        }

        try {
            Method onClientTick = entry.getClass().getMethod("onClientTick");
            Consumer<Object> listener = event -> invoke(onClientTick, entry);
            // Looked up on the bus interface: the bus implementation class need not be public.
            Class.forName(kind.eventBusClass, false, eventBus.getClass().getClassLoader())
                .getMethod("addListener", Class.class, Consumer.class)
                .invoke(eventBus, clientTickEventClass, listener);
        } catch (ReflectiveOperationException exception) {
            throw failure("Failed to register the " + clientTickEventClass.getName() + " listener of " + entryClassName + " on " + kind + ".", exception);
        }
    }

    /**
     * Offers the screen class, built over the mod list's screen, through the loader's config
     * screen hook. A null container is looked up by mod id in the loader's mod list.
     */
    static void registerConfigScreen(LoaderKind kind, String screenClassName, Object container) {
        try {
            Constructor<?> constructor = Class.forName(screenClassName).getConstructor(Screen.class);
            Object owner = container != null ? container : findContainer(kind);
            Class<?> hook = Class.forName(kind.configScreenClass);
            Object extension = switch (kind) {
                case FORGE -> {
                    BiFunction<Object, Object, Object> screenFunction = (minecraft, parent) -> newScreen(constructor, parent);
                    Object factory = hook.getConstructor(BiFunction.class).newInstance(screenFunction);
                    yield (Supplier<Object>) () -> factory;
                }
                // Any createScreen overload ends with the parent screen.
                case NEOFORGE -> Proxy.newProxyInstance(hook.getClassLoader(), new Class<?>[]{hook}, (proxy, method, args) -> switch (method.getName()) {
                    case "createScreen" -> newScreen(constructor, args[args.length - 1]);
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == args[0];
                    case "toString" -> "ChatUtility config screen factory";
                    default -> throw new UnsupportedOperationException(method.getName());
                });
            };
            registerExtensionPoint(kind, owner, hook, extension);
        } catch (ReflectiveOperationException exception) {
            throw failure("Failed to register the " + MOD_ID + " config screen " + screenClassName + " on " + kind + ".", exception);
        }
    }

    private static Object findContainer(LoaderKind kind) throws ReflectiveOperationException {
        Class<?> modListClass = Class.forName(kind.modListClass);
        Object modList = modListClass.getMethod("get").invoke(null);
        Optional<?> container = (Optional<?>) modListClass.getMethod("getModContainerById", String.class).invoke(modList, MOD_ID);
        return container.orElseThrow(() -> new IllegalStateException(kind + " mod list has no container for " + MOD_ID + "."));
    }

    /**
     * Forge takes a Supplier of the factory, NeoForge the factory itself; the overload is picked
     * by what its second parameter accepts.
     */
    private static void registerExtensionPoint(LoaderKind kind, Object container, Class<?> hook, Object extension) throws ReflectiveOperationException {
        for (Method method : Class.forName(kind.modContainerClass).getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            if (method.getName().equals("registerExtensionPoint") && parameters.length == 2 && parameters[0] == Class.class && parameters[1].isInstance(extension)) {
                method.invoke(container, hook, extension);
                return;
            }
        }
        throw new NoSuchMethodException(kind.modContainerClass + ".registerExtensionPoint(Class, " + extension.getClass().getName() + ")");
    }

    private static Object newScreen(Constructor<?> constructor, Object parent) {
        try {
            return constructor.newInstance(parent);
        } catch (ReflectiveOperationException exception) {
            throw failure("Failed to create " + constructor.getDeclaringClass().getName() + ".", exception);
        }
    }

    private static void invoke(Method method, Object target) {
        try {
            method.invoke(target);
        } catch (ReflectiveOperationException exception) {
            throw failure("Failed to run " + target.getClass().getName() + "#" + method.getName() + ".", exception);
        }
    }

    /**
     * Reports the entry's own exception rather than the reflective wrapper around it.
     */
    private static IllegalStateException failure(String message, ReflectiveOperationException exception) {
        Throwable cause = exception instanceof InvocationTargetException invocation ? invocation.getCause() : exception;
        return new IllegalStateException(message, cause);
    }
}
