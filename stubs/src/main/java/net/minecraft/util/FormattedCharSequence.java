// Stand-in for Minecraft's styled character sequence, as handed to a sink one code point at a time.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);
}
