/*
 * Reads, writes and removes string entries in an item stack's compound tag; reads return null when
 * the tag is missing or the key holds no string.
 */
package dev.meltevel.corerpg.quests.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class StackTags {
    private StackTags() {}

    /**
     * Get a tag string or null
     */
    public static String getString(ItemStack stack, String key) {
        // The tag can be null here, so the null test must run before the key type is checked.
        CompoundTag tag = stack.m_41783_();
        // 8 is the NBT string tag type
        return (tag != null && tag.m_128425_(key, 8)) ? tag.m_128461_(key) : null;
    }

    /**
     * Set a tag string
     */
    public static void putString(ItemStack stack, String key, String value) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(key, value);
    }

    /**
     * Remove a tag key, dropping the tag once it is empty
     */
    public static void remove(ItemStack stack, String key) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;
        tag.m_128473_(key);
        // Once the last key is removed, the tag is cleared with null, so later getString calls
        // take the null-tag path.
        if (tag.m_128456_()) stack.m_41751_(null);
    }
}
