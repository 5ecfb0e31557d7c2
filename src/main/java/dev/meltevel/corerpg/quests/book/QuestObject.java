/*
 * Serves as the shared base for book objects: it holds a string id and the general title, icon and
 * tags properties, and routes subclass-specific data through overridable hooks. defineProps binds
 * getter and setter lambdas straight to fields, and props() reruns it on every call, so one
 * declaration drives both writing and reading. toJson writes the id, then writeType, then the
 * properties, then writeChildren. fromJson reads properties, then children, but never the id,
 * which a loader must set beforehand through setIdInternal. The display methods replace a blank
 * title or an empty icon with per-kind defaults that subclasses override.
 */
package dev.meltevel.corerpg.quests.book;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.schema.JsonCtx;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * The common core of every authorable element: a string id, plus the properties
 * the editor configures. The base class holds the shared basics — id, title,
 * icon, tags — and every subclass layers its own {@link Props} on top via
 * {@code defineProps}.
 */
public abstract class QuestObject {
    /** The stable id. */
    protected String id = "";

    /** The title. Empty means the generic default name. */
    public String title = "";

    /** The icon shown on the node/tab, or {@link Icon#EMPTY} to fall back to the kind's default. */
    public Icon icon = Icon.EMPTY;

    /** Free-form labels. */
    public List<String> tags = new ArrayList<>();

    /** This object's id. */
    public final String id() {
        return id;
    }

    /** Sets the id. */
    public final void setIdInternal(String id) {
        // fromJson and readProps never read "id", so a loader must call this before reading the
        // rest, as RewardTable.read does.
        this.id = id;
    }

    /** Which kind of object this is. */
    public abstract ObjectKind kind();
    
    /** The book this object lives in. */
    public abstract QuestBook book();

    // ---- Properties ----------------------------------------------------

    /**
     * Declares this object's properties. Subclasses call {@code super} and then
     * add their own.
     */
    protected void defineProps(Props p) {
        p.category("general");
        
        // The lambdas read and write the live fields, so the Props holds no copy of values and
        // changes made through it land on this object at once.
        p.string("title", "", () -> title, v -> title = v);
        p.icon("icon", () -> icon, v -> icon = v);
        p.stringList("tags", () -> tags, v -> tags = v);
    }

    /**
     * This object's properties — the {@link #defineProps} declaration, run on demand.
     */
    public final Props props() {
        // A fresh Props is built on every call, so it always reflects the current fields and every
        // subclass's additions, at the cost of rerunning defineProps each time.
        Props p = new Props();
        defineProps(p);
        return p;
    }

    // ---- Serialization -------------------------------------------------

    /** Full form: id, type fields, properties and children. */
    public JsonObject toJson(JsonCtx ctx) {
        JsonObject j = new JsonObject();
        // The id is written first, then type fields, properties and children, and the hooks may
        // add their own keys in between.
        j.addProperty("id", id);
        writeType(j);
        props().writeTo(j, ctx);
        writeChildren(j, ctx);
        return j;
    }

    /** Properties only (no children), in {@link #toJson}'s shape. */
    public JsonObject propsToJson(JsonCtx ctx) {
        JsonObject j = new JsonObject();
        // This matches toJson step for step except that writeChildren is skipped.
        j.addProperty("id", id);
        writeType(j);
        props().writeTo(j, ctx);
        return j;
    }

    /** Reads what {@link #toJson} wrote into this object: properties, then children. */
    public void fromJson(JsonObject j, JsonCtx ctx) {
        // Properties are read before children; subclasses such as RewardTable clear their children
        // at the start of readChildren, so reading twice replaces rather than appends.
        readProps(j, ctx);
        readChildren(j, ctx);
    }

    /** Reads the properties into this object. */
    public void readProps(JsonObject j, JsonCtx ctx) {
        // describe() is passed alongside the JSON, so the Props has a label naming this object.
        props().readFrom(j, ctx, describe());
    }

    /** Writes this object's type/variant fields. */
    protected void writeType(JsonObject j) {
    }

    /** Writes nested children; none by default. */
    protected void writeChildren(JsonObject j, JsonCtx ctx) {
    }

    /** Reads children written by {@link #writeChildren}. */
    protected void readChildren(JsonObject j, JsonCtx ctx) {
    }

    // ---- Display -------------------------------------------------------

    /**
     * The title — or the kind's translated generic name when the title is blank.
     */
    public Component displayTitle() {
        // isBlank means a title of only spaces also falls back to the default name.
        return title.isBlank() ? defaultTitle() : TextUtil.format(title);
    }
    
    /** The fallback title for an object with none. */
    protected Component defaultTitle() {
        return Component.translatable("corerpg_quests.unnamed");
    }

    /** The given icon — or the kind's default when left {@link Icon#EMPTY}. */
    public Icon displayIcon() {
        return icon.isEmpty() ? defaultIcon() : icon;
    }

    /** Fallback for {@link #displayIcon}. */
    protected Icon defaultIcon() {
        return Icon.EMPTY;
    }

    // ---- Misc ----------------------------------------------------------

    /** A short human readable label for logs: the kind's name and the quoted id. */
    public String describe() {
        // For example, a kind whose serialized name is table and an id of loot give table 'loot'.
        return kind().getSerializedName() + " '" + id + "'";
    }

    @Override
    public String toString() {
        return describe();
    }
}
