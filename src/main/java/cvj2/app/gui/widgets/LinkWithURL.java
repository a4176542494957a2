/*
 * An SWT link that holds a URL, shows it as its tooltip and tries to open it with the platform's
 * associated program when clicked. If Program.launch returns false or throws, the URL is put on
 * the application clipboard as text, and an info box tells the user to paste it into a browser's
 * address bar.
 */
package cvj2.app.gui.widgets;

import cvj2.app.Main;
import cvj2.app.gui.util.MsgBox;

import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class LinkWithURL extends Link{
    private String url;
    
    public LinkWithURL( Composite parent, int style ){
        super( parent, style );
        this.addSelectionListener( new SelectionAdapter(){
            @Override
            public void widgetSelected( SelectionEvent e ){
                launch( e );
            }
        });
    }
    
    // ブラウザからリンクの URL を開く
    private void launch( SelectionEvent e ){
        // A null or empty URL makes a click do nothing at all, including the clipboard fallback
        // below.
        if( url == null || url.length() <= 0 ){
            return;
        }
        
        try {
            if( Program.launch(url) ){
                return; // ブラウザ起動に成功して終了
            }
        }
        catch( Throwable e1 ){}  // 起動できない場合は下の手動案内に進む
        
        // 手動でURL開くように表示する
        Main.getClipboard().setContents(
                new Object[]{ url },
                new Transfer[]{ TextTransfer.getInstance() });
        
        MsgBox.info( "起動失敗", ""
            + "このOSではURLの起動ができないようです。\n"
            + "URLをクリップボードにコピーしておきましたので、\n"
            + "ブラウザーを開いて、アドレス欄に張り付けてください" );
    }
    
    public String getUrl(){
        return url;
    }
    
    public void setUrl( String url ){
        // The tooltip is kept equal to the URL, so the user can see the target before clicking.
        this.url = url;
        this.setToolTipText( url );
    }

    @Override
    protected void checkSubclass(){
        // Link を継承できるようにチェックを無効にしておく
    }
    
    
}
