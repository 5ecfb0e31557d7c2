/* Stand-in for the host's (Minecraft) ConfirmLinkScreen, written from the mod's callers. There is no browser: a
 * confirmed link is recorded in OPENED and printed. */
package net.minecraft.client.gui.screens;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends ConfirmScreen {
    /** Links the player agreed to open. */
    public static final List<URI> OPENED = new ArrayList<>();

    private ConfirmLinkScreen(Screen last, URI uri, boolean trusted) {
        super(yes -> {
            if (yes) {
                OPENED.add(uri);
                System.out.println("[client] open link " + uri);
            }
            Minecraft.getInstance().gui.setScreen(last);
        }, Component.literal(trusted ? "Open this link?" : "Do you want to open this untrusted link?"),
                Component.literal(uri.toString()));
    }

    public static void confirmLinkNow(Screen last, URI uri, boolean trusted) {
        Minecraft.getInstance().gui.setScreen(new ConfirmLinkScreen(last, uri, trusted));
    }
}
