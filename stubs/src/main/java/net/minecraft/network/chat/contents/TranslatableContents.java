// Stand-in for Minecraft's translatable content: the key's pattern from the language, %s and %N$s filled with the arguments.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key, String fallback, Object[] args) implements ComponentContents {
    /**
     * Unlike Minecraft's pattern, %% is not matched, so it stays as written.
     */
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s");

    public String getKey() {
        return this.key;
    }

    public Object[] getArgs() {
        return this.args;
    }

    @Override
    public String text() {
        String pattern = Language.getInstance().getOrDefault(this.key, this.fallback == null ? this.key : this.fallback);
        Matcher matcher = ARGUMENT.matcher(pattern);
        StringBuilder builder = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
            Object arg = index < this.args.length ? this.args[index] : "";
            // Component arguments lose their style here; Minecraft keeps them as styled parts.
            matcher.appendReplacement(builder, Matcher.quoteReplacement(arg instanceof Component component ? component.getString() : String.valueOf(arg)));
        }
        matcher.appendTail(builder);
        return builder.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TranslatableContents contents && this.key.equals(contents.key) && Arrays.equals(this.args, contents.args);
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }
}
