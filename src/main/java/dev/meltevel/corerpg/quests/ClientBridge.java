/*
 * Holds client-side hooks as swappable public static fields so shared code can call them without
 * depending on client classes. Until a client entry point replaces them, the hooks do nothing and
 * the book supplier returns null. The static methods only forward to whatever hook is current, and
 * anyBook picks a book from the client side first, then the server side.
 */
package dev.meltevel.corerpg.quests;

import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.server.ServerQuests;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.world.InteractionHand;

import org.jetbrains.annotations.Nullable;

/**
 * 客户端提供的能力。本模块是共用代码，没有渲染依赖；由客户端入口在
 * 运行时接线。缺失时打开编辑器是空操作。
 */
public final class ClientBridge {

    /** 打开任务书主界面。 */
    public static Runnable openQuestBook = () -> {};

    /** 打开某件物品的过滤配置 GUI；空操作表示无客户端。 */
    public static Consumer<InteractionHand> openFilterEditor = hand -> {};

    /** 当前展示的已连接任务书；没有时为 null。 */
    public static Supplier<@Nullable QuestBook> clientBook = () -> null;

    private ClientBridge() {}

    public static void openQuestBook() {
        openQuestBook.run();
    }

    public static void openFilterEditor(InteractionHand hand) {
        openFilterEditor.accept(hand);
    }

    /**
     * 任务书的客户端副本，优先使用；没有时回退到服务器的本地书。
     *
     * @return 当前连接的副本；未连接时回退到服务器的本地书；
     *         都没有时返回 null。
     */
    public static @Nullable QuestBook anyBook() {
        // The client book is checked first, so whenever one is supplied the server's book is never
        // returned.
        QuestBook book = clientBook.get();
        if (book != null) return book;
        @Nullable
        ServerQuests server = ServerQuests.getOrNull();
        // ServerQuests.getOrNull may give null, and in that case there is no book at all.
        return server == null ? null : server.book();
    }
}
