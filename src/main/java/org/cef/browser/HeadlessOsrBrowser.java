package org.cef.browser;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.cef.CefBrowserSettings;
import org.cef.CefClient;
import org.cef.callback.CefDragData;
import org.cef.handler.CefRenderHandler;
import org.cef.handler.CefScreenInfo;

/**
 * An offscreen (windowless) browser with no AWT or GL drawing of its own: every painted frame of
 * the view goes to a {@link FrameSink}, and input arrives as AWT events handed in by the caller.
 * It lives in org.cef.browser because {@link CefBrowser_N} is package-private.
 */
public class HeadlessOsrBrowser extends CefBrowser_N implements CefRenderHandler {

    /** Receives the view's frames: premultiplied BGRA, valid only during the call. */
    public interface FrameSink {
        void onFrame(ByteBuffer pixels, int width, int height);
    }

    private final boolean transparent;
    /** Never shown; CefClient's focus handling asks it for its parent. */
    private final Component uiComponent = new Canvas();
    private final List<Consumer<CefPaintEvent>> paintListeners = new CopyOnWriteArrayList<>();
    private volatile Rectangle viewRect = new Rectangle(0, 0, 1, 1);
    private volatile FrameSink frameSink;
    private boolean settingFocus;

    public HeadlessOsrBrowser(CefClient client, String url, boolean transparent,
                              CefRequestContext context, CefBrowserSettings settings) {
        super(client, url, context, null, null, settings);
        this.transparent = transparent;
        // No window has to agree first: without this, CEF cancels every close and dispose never
        // finishes.
        setCloseAllowed();
    }

    public void setFrameSink(FrameSink sink) {
        this.frameSink = sink;
    }

    /** The view size CEF asks for; once the native browser exists, CEF is told it changed. */
    public void setSurfaceSize(int width, int height) {
        viewRect = new Rectangle(0, 0, width, height);
        if (getNativeRef("CefBrowser") != 0) {
            wasResized(width, height);
        }
    }

    @Override
    public void createImmediately() {
        createBrowser(getClient(), 0, getUrl(), true, transparent, null, getRequestContext());
    }

    public void dispatchKeyEvent(KeyEvent e) {
        // JCEF on Linux maps only Backspace, Delete, Tab, Enter, Esc and the arrows itself and reads
        // any other key's X keysym from its keyChar; an undefined char (0xFFFF) reads as XK_Delete.
        // Pressed and released keys without a char get their keysym, NoSymbol when unknown.
        if (e.getID() != KeyEvent.KEY_TYPED && e.getKeyChar() == KeyEvent.CHAR_UNDEFINED) {
            e = new KeyEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiersEx(), e.getKeyCode(),
                    keysym(e.getKeyCode()));
        }
        sendKeyEvent(e);
    }

    /** A character key's unshifted char (which is its keysym), else the X keysym of the key. */
    private static char keysym(int code) {
        if (code == ' ' || (code >= ',' && code <= '9') || code == ';' || code == '='
                || (code >= 'A' && code <= 'Z') || (code >= '[' && code <= ']')) {
            return Character.toLowerCase((char) code);
        }
        if (code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12) {
            return (char) (0xFFBE + code - KeyEvent.VK_F1);
        }
        return switch (code) {
            case KeyEvent.VK_QUOTE -> '\'';
            case KeyEvent.VK_BACK_QUOTE -> '`';
            case KeyEvent.VK_HOME -> 0xFF50;
            case KeyEvent.VK_PAGE_UP -> 0xFF55;
            case KeyEvent.VK_PAGE_DOWN -> 0xFF56;
            case KeyEvent.VK_END -> 0xFF57;
            case KeyEvent.VK_INSERT -> 0xFF63;
            case KeyEvent.VK_SHIFT -> 0xFFE1;
            case KeyEvent.VK_CONTROL -> 0xFFE3;
            case KeyEvent.VK_ALT -> 0xFFE9;
            default -> 0;
        };
    }

    public void dispatchMouseEvent(MouseEvent e) {
        sendMouseEvent(e);
    }

    public void dispatchMouseWheelEvent(MouseWheelEvent e) {
        sendMouseWheelEvent(e);
    }

    @Override
    public void setFocus(boolean enable) {
        // CefClient.onGotFocus calls setFocus(true) again from inside this call.
        if (settingFocus) {
            return;
        }
        settingFocus = true;
        try {
            super.setFocus(enable);
        } finally {
            settingFocus = false;
        }
    }

    @Override
    public Component getUIComponent() {
        return uiComponent;
    }

    @Override
    public CefRenderHandler getRenderHandler() {
        return this;
    }

    @Override
    protected CefBrowser_N createDevToolsBrowser(CefClient client, String url,
                                                 CefRequestContext context, CefBrowser_N parent, Point inspectAt) {
        throw new UnsupportedOperationException("DevTools are not offered for offscreen browsers");
    }

    @Override
    public CompletableFuture<BufferedImage> createScreenshot(boolean nativeResolution) {
        return CompletableFuture.failedFuture(
                new UnsupportedOperationException("Frames go to the frame sink; there is no screenshot"));
    }

    // --- CefRenderHandler ---

    @Override
    public Rectangle getViewRect(CefBrowser browser) {
        return viewRect;
    }

    @Override
    public boolean getScreenInfo(CefBrowser browser, CefScreenInfo screenInfo) {
        Rectangle rect = viewRect;
        screenInfo.Set(1.0, 32, 8, false, rect, rect);
        return true;
    }

    @Override
    public Point getScreenPoint(CefBrowser browser, Point viewPoint) {
        // The view has no place on a screen, so view and screen coordinates are the same.
        return new Point(viewPoint);
    }

    @Override
    public void onPopupShow(CefBrowser browser, boolean show) {
    }

    @Override
    public void onPopupSize(CefBrowser browser, Rectangle size) {
    }

    @Override
    public void onPaint(CefBrowser browser, boolean popup, Rectangle[] dirtyRects,
                        ByteBuffer buffer, int width, int height) {
        // After a resize CEF can still deliver a frame painted for the earlier size, after the
        // first one at the new size: only frames of the current view size go to the sink.
        FrameSink sink = frameSink;
        Rectangle rect = viewRect;
        if (!popup && sink != null && width == rect.width && height == rect.height) {
            sink.onFrame(buffer, width, height);
        }
        if (!paintListeners.isEmpty()) {
            CefPaintEvent event = new CefPaintEvent(browser, popup, dirtyRects, buffer, width, height);
            for (Consumer<CefPaintEvent> listener : paintListeners) {
                listener.accept(event);
            }
        }
    }

    @Override
    public void addOnPaintListener(Consumer<CefPaintEvent> listener) {
        paintListeners.add(listener);
    }

    @Override
    public void setOnPaintListener(Consumer<CefPaintEvent> listener) {
        paintListeners.clear();
        paintListeners.add(listener);
    }

    @Override
    public void removeOnPaintListener(Consumer<CefPaintEvent> listener) {
        paintListeners.remove(listener);
    }

    @Override
    public boolean onCursorChange(CefBrowser browser, int cursorType) {
        return false;
    }

    @Override
    public boolean startDragging(CefBrowser browser, CefDragData dragData, int mask, int x, int y) {
        return false;
    }

    @Override
    public void updateDragCursor(CefBrowser browser, int operation) {
    }
}
