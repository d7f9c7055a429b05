/*
 * Tests the cookie editor dialogs through their Swing components, found by a recursive search of
 * each content pane, without making them visible. The first test covers one platform's editor:
 * save enabling, storing through HostCookieService, reloading in a freshly built panel, clearing,
 * and wrapping of a long cookie. The second test types one character at a time into the callback
 * settings dialog and checks that the path field keeps its text while the headers text is not yet
 * JSON, and that the preview shows the header key once it is.
 */
package com.obdavex.kedou.gui.dialog;

import com.obdavex.client.service.HostCookieService;
import com.obdavex.client.util.MybatisUtil;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CookieEditorDialogTest {

    @Test
    void editorPerPlatformSavesReloadsAndClearsCookie() throws Exception {
        MybatisUtil.initDbFile();
        // Any stored cookie for the host is removed first, so the editor opens empty and its save
        // button starts disabled.
        HostCookieService.INSTANCE.deleteCookieByHost("bilibili_live");
        CookieEditorDialog dialog = new CookieEditorDialog();
        MultiCookieEditorPanel panel = find(dialog.getContentPane(), MultiCookieEditorPanel.class).get(0);
        // Twelve platform editors are expected, and index 1 is the one titled B站直播.
        assertEquals(12, panel.getCookieEditors().size());
        assertTrue(find(dialog.getContentPane(), JButton.class).stream().anyMatch(b -> "Cookie 回调设置".equals(b.getText())));

        JPanel bilibili = panel.getCookieEditors().get(1).getCookiePanel();
        assertEquals("B站直播", ((TitledBorder) bilibili.getBorder()).getTitle());
        JTextArea area = find(bilibili, JTextArea.class).get(0);
        JButton save = button(bilibili, "保存");
        JButton clear = button(bilibili, "清除");
        // Save stays disabled until the text is changed.
        assertFalse(save.isEnabled());
        area.setText("SESSDATA=abc; bili_jct=def");
        assertTrue(save.isEnabled());
        save.doClick();
        assertEquals("SESSDATA=abc; bili_jct=def", HostCookieService.INSTANCE.getCookie("bilibili_live"));

        // A newly built panel loads what was stored, which shows the cookie outlives the open
        // dialog.
        JPanel reopened = new MultiCookieEditorPanel().getCookieEditors().get(1).getCookiePanel();
        assertEquals("SESSDATA=abc; bili_jct=def", find(reopened, JTextArea.class).get(0).getText());

        // Clearing removes the stored cookie, so getCookie returns null, and also empties the text
        // area.
        clear.doClick();
        assertNull(HostCookieService.INSTANCE.getCookie("bilibili_live"));
        assertEquals("", area.getText());

        // a long cookie wraps past the box and can be scrolled to
        dialog.pack();
        // 300 copies of the 12-character pair make a 3600-character line that has to wrap.
        area.setText("name=value; ".repeat(300));
        dialog.validate();
        // The wrapped area must be over three times as tall as its parent, so it extends past the
        // box. The failure message shows both heights.
        assertTrue(area.getHeight() > area.getParent().getHeight() * 3, area.getHeight() + " in " + area.getParent().getHeight());
        dialog.dispose();
    }

    @Test
    void callbackSettingsPreviewKeepsEveryKeyWhileHeadersAreNotYetJson() throws Exception {
        CookieCallbackSettingDialog dialog = new CookieCallbackSettingDialog();
        List<JTextArea> areas = find(dialog.getContentPane(), JTextArea.class);
        // Indexes follow the search order: the first text area is the headers, the second is the
        // preview, and the second text field is the callback path.
        JTextArea headers = areas.get(0);
        JTextField path = find(dialog.getContentPane(), JTextField.class).get(1);
        headers.setText("");
        // abc is not JSON. Typing the path afterwards checks that an unparsable headers text does
        // not block or rewrite other fields.
        type(headers, "abc");
        path.setText("");
        type(path, "ck/hook/");
        // The trailing slash survives typing, so it is not trimmed while the user edits.
        assertEquals("ck/hook/", path.getText());

        headers.setText("");
        type(headers, "{\"X-Custom-Token\":\"abc123\"}");
        assertEquals("{\"X-Custom-Token\":\"abc123\"}", headers.getText());
        // Once the typed headers parse as JSON, the preview area contains the header pair.
        assertTrue(areas.get(1).getText().contains("\"X-Custom-Token\":\"abc123\""), areas.get(1).getText());
        dialog.dispose();
    }

    /** One key at a time, each at the end, as typing does. */
    private static void type(JTextComponent field, String text) throws Exception {
        // Inserting each character at the end fires one document event per key, unlike setText,
        // which replaces the whole text in one step.
        Document document = field.getDocument();
        for (char c : text.toCharArray()) {
            document.insertString(document.getLength(), String.valueOf(c), null);
        }
    }

    private static JButton button(Container root, String text) {
        return find(root, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /**
     * The search is depth-first. A parent is added before its children, in getComponents order,
     * and the index-based lookups above rely on that order.
     */
    private static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container container) {
                found.addAll(find(container, type));
            }
        }
        return found;
    }
}
