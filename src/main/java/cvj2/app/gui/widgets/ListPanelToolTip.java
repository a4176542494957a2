/*
 * Shows a short message just below the focused cell of a grid panel, using either an SWT balloon
 * or a JFace DefaultToolTip, chosen from the configuration on every call. Both tooltips are
 * created up front, so switching the setting takes effect at the next message. When no cell has
 * focus, the message is anchored at the canvas origin.
 */
package cvj2.app.gui.widgets;

import cvj2.app.Config;
import cvj2.gui.swt.widgets.gdidpanel.GridPanel;
import cvj2.gui.swt.widgets.gdidpanel.GridSelection;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolTip;

/**
 * ツールチップ
 */
public class ListPanelToolTip {
    /**
     * Delay in milliseconds. The JFace tooltip reads it only in the constructor, while the SWT
     * path reads it at each show.
     */
    public static int       autoHideDelay = 1000;
    
    private GridPanel       gridPanel;
    private DefaultToolTip  jfaceTooltip;

    private ToolTip         swtTooltip;
    /**
     * The most recent SWT message; the hide timer compares against it by identity.
     */
    private String          lastMessage;
    
    public ListPanelToolTip(GridPanel gridPanel) {
        this.jfaceTooltip = new DefaultToolTip(gridPanel.getCanvas(),
                org.eclipse.jface.window.ToolTip.RECREATE,
                true);
        this.swtTooltip = new ToolTip(gridPanel.getShell(), SWT.BALLOON);
        this.gridPanel = gridPanel;
        
        jfaceTooltip.setHideDelay(autoHideDelay);
    }

    public void setTextAndShow(String s) {
        if (Config.get().isMainWindowMigemoTooltipUseSWT()) {
            setTextAndShow_swt(s);
        } else {
            setTextAndShow_jface(s);
        }
    }

    private void setTextAndShow_swt(String s) {
        // A new String object is created so the identity check in the timer tells calls apart even
        // when two messages have equal text.
        final String    msg = new String(s);
        this.lastMessage = msg;
        
        // Stays empty when no cell has focus, so the tooltip appears at the canvas origin.
        Rectangle      rect = new Rectangle(0, 0, 0, 0);
        
        GridSelection sel = gridPanel.getSelection();
        int focus = sel.getFocusIndex();
        if (focus >= 0) {
            rect = sel.getCellRect(focus);
        }
        
        swtTooltip.setVisible(false);
        // The SWT balloon needs display coordinates, so the point below the focused cell is
        // converted from canvas coordinates.
        swtTooltip.setLocation(gridPanel.getCanvas().toDisplay(rect.x, rect.y + rect.height));
        swtTooltip.setText(msg);
        swtTooltip.setVisible(true);
        // The timer hides the balloon only if no newer message replaced it; otherwise the newer
        // call's own timer handles hiding.
        gridPanel.getShell().getDisplay().timerExec(autoHideDelay, new Runnable() {
            public void run() {
                // 後から別のメッセージが表示されていなければ隠す
                if (msg == lastMessage) {
                    swtTooltip.setVisible(false);
                }
            }
        });
    }

    private void setTextAndShow_jface(String s) {
        Rectangle      rect = new Rectangle(0, 0, 0, 0);

        GridSelection sel = gridPanel.getSelection();
        int focus = sel.getFocusIndex();
        if (focus >= 0) {
            rect = sel.getCellRect(focus);
        }
        
        jfaceTooltip.setText(s);
        // The point is passed in canvas coordinates; JFace positions it relative to the control
        // the tooltip was created on.
        jfaceTooltip.show(new Point(rect.x, rect.y + rect.height));
    }
}
