/* Stand-in for the host (Minecraft): chat text (literal or translated) with a style and sibling parts. */
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message, FormattedText {
    @Override
    default String getString() {
        return FormattedText.super.getString();
    }

    Style getStyle();

    List<Component> getSiblings();

    /** A copy of this component and its siblings, ready to restyle or extend. */
    MutableComponent copy();

    /** A copy of this component's own content without style or siblings. */
    MutableComponent plainCopy();

    default FormattedCharSequence getVisualOrderText() {
        return Language.getInstance().getVisualOrder(this);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }

    /** Args may be Components or any value (shown by String.valueOf). */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
