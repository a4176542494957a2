/*
 * Paints the file list's column headers. Titles come from the model's column names, and the header
 * height is the control's font height plus the configured top and bottom margins. Every column
 * except the first gets its own fixed width, and the first takes what is left. Each header is
 * drawn as a button, with an ascending or descending arrow on the column that leads the sort.
 */
package cvj2.app.gui.widgets;

import cvj2.app.Config;
import cvj2.app.gui.data.FileListColumn;
import cvj2.app.gui.data.FileListModel;
import cvj2.app.gui.data.FileListSortElement;
import cvj2.gui.swt.util.GCX;
import cvj2.gui.swt.util.SWTUtil;
import cvj2.gui.swt.widgets.WidgetPaintUtil;
import cvj2.gui.swt.widgets.gdidpanel.GridPanel;
import cvj2.util.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wb.swt.SWTResourceManager;

public class ListPanelColumnPainter
implements GridPanel.ColumnPainter{
    
    /**
     * Sort arrow icons loaded through SWTResourceManager from resources relative to this class.
     */
    protected Image iconAsc = SWTResourceManager.getImage( getClass(), "sort_asc.png" );
    protected Image iconDesc = SWTResourceManager.getImage( getClass(), "sort_desc.png" );
    
    private int fontHeight;
    
    private FileListModel model;
    
    public ListPanelColumnPainter( FileListModel model ){
        this.model = model;
    }


    @Override
    public Object getColumnData( int column ){
        return this.model.getColumns() [ column ].getName();
    }


    @Override
    public int getColumnHeight( Control control ){
        // A temporary GC is created only to read the control's font metrics and is disposed right
        // after.
        GC gc = new GC( control );
        FontMetrics fm = gc.getFontMetrics();
        Log.d( gc.getFont().getFontData()[ 0 ], ", ", SWTUtil.toString( fm ) );
        fontHeight = fm.getHeight();
        gc.dispose();
        
        Config c = Config.get();
        
        return 
            fontHeight
            + c.getMainWindowListMarginTop()
            + c.getMainWindowListMarginBottom();
    }


    @Override
    public int[] getColumnWidths( int headerWidth ){
        FileListColumn[] columns = model.getColumns();
        int[] ret = new int[ columns.length ];
        
        // ファイル名以外の列は固定幅
        // ファイル名は余った幅を埋める
        for( int i=1; i<ret.length; i++ ){
            ret[ i ] = columns[ i ].getWidth();
            headerWidth -= ret[ i ];
        }
        // If the leftover is below NAME's own width, that width is used anyway, and the columns
        // together grow wider than the header.
        ret[ 0 ] = Math.max( FileListColumn.NAME.getWidth(), headerWidth );
        return ret;
    }


    @Override
    public boolean paintControl( GC gc, Rectangle rect, Object data, int column, boolean isSelected )
    {
        GCX gcx = new GCX( gc );
        Config conf = Config.get();
        
        WidgetPaintUtil.drawButtonBg(
                gcx, rect.x, rect.y, rect.width, rect.height, isSelected );
        
        gcx.setBackground( SWTResourceManager.getColor( SWT.COLOR_WIDGET_BACKGROUND ) );
        gcx.setForeground( SWTResourceManager.getColor( SWT.COLOR_WIDGET_FOREGROUND ) );
        
        int x = rect.x + conf.getMainWindowListMarginLeft();
        
        FileListSortElement sort = model.getSortedList().getFirst();
        // The arrow appears only on the header whose index matches the column of the first sort
        // element.
        if( sort != null
            && model.getSortedList().getColumnIndex( sort.getColumn() ) == column )
        {
            // 現在のソート項目
            Image ico = sort.isAscent() ? iconAsc : iconDesc;
            ImageData id = ico.getImageData();
            gcx.drawImage(
                    ico,
                    0, 0, id.width, id.height,
                    x, 0, rect.height, rect.height );  // width == height
            // The icon is stretched to a square as tall as the header; x then moves past that
            // square plus another left margin so the title does not overlap it.
            x += ( rect.height + conf.getMainWindowListMarginLeft() );
        }
        
        gcx.drawString( "" + data, x, rect.y + conf.getMainWindowListMarginTop() );

        // The foreground decoration is drawn last, over the background and the text.
        WidgetPaintUtil.drawButtonFg(
                gcx, rect.x, rect.y, rect.width, rect.height, isSelected );
        return true;
    }

}
