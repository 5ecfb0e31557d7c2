/*
 * Lists the actions a chapter image click can trigger; each value serializes as its lowercase
 * name, and NONE is the default used by ChapterImage.
 */
package dev.meltevel.corerpg.quests.book;

import net.minecraft.util.StringRepresentable;

/** What clicking a chapter image does. */
public enum ClickAction implements StringRepresentable {
    NONE("none"),
    OPEN_URL("open_url"),
    OPEN_QUEST("open_quest"),
    OPEN_CHAPTER("open_chapter"),
    RUN_COMMAND("run_command");

    private final String name;

    ClickAction(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
