/*
 * Places a decorative image on a chapter canvas. It exposes the texture, position, size, rotation,
 * tint, alpha, stacking order, hover text and click behaviour as named properties through
 * defineProps. The image reaches its book through the owning chapter.
 */
package dev.meltevel.corerpg.quests.book;

import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.schema.ResourceKind;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A decorative image placed on a chapter canvas.
 */
public final class ChapterImage extends QuestObject {
    Chapter chapter;

    /**
     * Same default texture that defineProps registers for the "image" property.
     */
    public Identifier image = Identifier.withDefaultNamespace("textures/item/map.png");
    public double x;
    public double y;
    public double width = 1.0;
    public double height = 1.0;
    /** Rotation in degrees. */
    public double rotation = 0.0;
    public int color = 0xFFFFFF;
    public int alpha = 255;
    /** Stacking order within the chapter. */
    public int order = 0;
    public List<String> hover = new ArrayList<>();
    public ClickAction clickAction = ClickAction.NONE;
    public String clickData = "";
    public boolean editorOnly = false;
    public boolean alignToCorner = false;

    public ChapterImage(Chapter chapter) {
        this.chapter = chapter;
    }

    @Override
    public ObjectKind kind() {
        return ObjectKind.IMAGE;
    }

    @Override
    public QuestBook book() {
        // A detached image with no chapter reports a null book instead of throwing.
        return chapter == null ? null : chapter.book();
    }

    public Chapter chapter() {
        return chapter;
    }

    @Override
    protected Component defaultTitle() {
        // With no title set, the texture path is shown, for example "textures/item/map.png".
        return Component.literal(image.getPath());
    }

    @Override
    protected void defineProps(Props p) {
        p.category("general");
        p.resource("image", ResourceKind.TEXTURE,
                Identifier.withDefaultNamespace("textures/item/map.png"), () -> image, v -> image = v);
        p.text("hover", () -> hover, v -> hover = v);

        p.category("appearance");
        // Position is limited to plus or minus 100000 on each axis.
        p.decimal("x", 0.0, -1.0E5, 1.0E5, () -> x, v -> x = v);
        p.decimal("y", 0.0, -1.0E5, 1.0E5, () -> y, v -> y = v);
        // Width and height range from 1/16 (0.0625) up to 1000, default 1.0.
        p.decimal("width", 1.0, 1.0 / 16.0, 1000.0, () -> width, v -> width = v);
        p.decimal("height", 1.0, 1.0 / 16.0, 1000.0, () -> height, v -> height = v);
        // Rotation is limited to one full turn either way, from -360 to 360 degrees.
        p.decimal("rotation", 0.0, -360.0, 360.0, () -> rotation, v -> rotation = v);
        p.color("color", 0xFFFFFF, () -> color, v -> color = v);
        // Alpha runs from 0 to 255, with 255 as the default.
        p.integer("alpha", 255, 0, 255, () -> alpha, v -> alpha = v);
        // Order is limited to -100 through 100.
        p.integer("order", 0, -100, 100, () -> order, v -> order = v);
        p.bool("align_to_corner", false, () -> alignToCorner, v -> alignToCorner = v);

        p.category("misc");
        p.enumValue("click_action", ClickAction.class, ClickAction.NONE, () -> clickAction, v -> clickAction = v);
        p.string("click_data", "", () -> clickData, v -> clickData = v);
        p.bool("editor_only", false, () -> editorOnly, v -> editorOnly = v);
    }
}
