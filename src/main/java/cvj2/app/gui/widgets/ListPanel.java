/*
 * The main file list: a GridPanel whose data is a FileListModel that setCurrentDir builds for one
 * directory, drawn either as rows with column headers or as thumbnails, depending on
 * setThumbnailMode. Canvas keys go to the Migemo key handler first and start an incremental search
 * when it consumes them; other keys and mouse presses go to the command handler as combinations.
 * Selection, paint, focus and model-change events all call startThumbnailBackgroundLoad, which
 * uses two shared flags so only one delayed prefetch timer is pending at a time. Many methods use
 * model without a null check, so setCurrentDir must have run first.
 */
package cvj2.app.gui.widgets;

import cvj2.app.Config;
import cvj2.app.Main;
import cvj2.app.file.FileInfoReader;
import cvj2.app.file.imgload.BackgroundImageLoader;
import cvj2.app.gui.data.FileListColumn;
import cvj2.app.gui.data.FileListModel;
import cvj2.app.gui.data.FileListSortElement;
import cvj2.app.gui.util.MsgBox;
import cvj2.app.gui.window.WindowController;
import cvj2.app.gui.window.main.MainWindowCommandHandler;
import cvj2.file.fs.FileInfo;
import cvj2.gui.swt.migemo.SWTMigemoKeyHandler;
import cvj2.gui.swt.ui.input.KeyCombination;
import cvj2.gui.swt.ui.input.MouseCombination;
import cvj2.gui.swt.widgets.gdidpanel.GridPanel;
import cvj2.gui.swt.widgets.gdidpanel.GridSelection;
import cvj2.migemo.ListSearch;
import cvj2.migemo.Migemo;
import cvj2.migemo.Sen;
import cvj2.util.CnvRomaji2Kata;
import cvj2.util.Log;

import java.text.DecimalFormat;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * ファイル一覧のメイン画面
 *
 */
public class ListPanel extends GridPanel{
    
    /**
     * Replaced by a new instance on every setCurrentDir and null until the first call, which
     * updateApplicationWindowState and setGridPanelData check for.
     */
    private FileListModel model;
    
    /**
     * Makes the incremental search match against each file's plain name and nothing else.
     */
    private class ListSearchCnv
    implements ListSearch.StringConverter<FileInfo>{
        @Override
        public String cnv( FileInfo element ){
            return element.getName();
        }
    };
    
    /**
     * Changed only inside setGridPanelData; while it is false the thumbnail prefetch returns at
     * once.
     */
    private boolean isThumbnailMode = false;
    
    private MainWindowCommandHandler cmdHandler;
    private WindowController wndController;
    
    /**
     * Saves the cursor position before the model or view is replaced and restores it afterwards.
     */
    private ListPanelFocusHistory focusHistory = new ListPanelFocusHistory();
    
    private ListSearch<FileInfo> listSearch;
    
    private ListPanelToolTip tooltip;
    
    private ViewPanelState viewPanelState = new ViewPanelState();
    
    public ViewPanelState getViewPanelState(){
        return viewPanelState;
    }

    public void setViewPanelState( ViewPanelState state ){
        viewPanelState = state;
    }

    // -----------------------------------------------------------------------------
    /**
     * コンストラクタ
     * 
     * @param parent
     */
    public ListPanel( Composite parent,
            MainWindowCommandHandler cmdHandler,
            WindowController wndController ){
        super( parent, SWT.BORDER, 3 );
        this.cmdHandler = cmdHandler;
        this.wndController = wndController;
        
        Config conf = Config.get();
        
        this.getHeader().setFont( conf.getFont() );
        this.getCanvas().setFont( conf.getFont() );
        
        this.getCanvas().setMenu( new ListPanelPopupMenu( getCanvas(), cmdHandler ));
        
        Migemo migemo = new Migemo(
                conf.isMigemoIgnoreHiraKata(),
                true
        );
        Sen sen = new Sen( true );
        this.listSearch = new ListSearch<FileInfo>( migemo, sen, new ListSearchCnv());
        this.listSearch.setEnableLastSearchCache( true );
        
        this.tooltip = new ListPanelToolTip( this );
        
        
        // Listenerを登録--------------------------------------------
        DragSource dragSource = super.getDragSource();
        // Drag and drop both carry file lists only; outgoing data is built by ListDragSource and
        // incoming drops are handed to ListPanelDndUtil.
        dragSource.setTransfer( new Transfer[]{ FileTransfer.getInstance() } );
        dragSource.addDragListener( new ListDragSource() );
        
        DropTarget dropTarget = super.getDropTarget();
        dropTarget.setTransfer( new Transfer[]{ FileTransfer.getInstance() } );
        dropTarget.addDropListener( new ListDropTarget() );
        
        super.getCanvas().addKeyListener( new KeyAdapter(){
            @Override
            public void keyPressed( KeyEvent e ){
                control_keyPressed( e );
            }
        });
        super.getCanvas().addMouseListener( new MouseAdapter(){
            @Override
            public void mouseDown( MouseEvent e ){
                control_mouseDown( e );
            }
        });
        // Every repaint schedules a prefetch without cancelling queued tasks; the busy flag in
        // startThumbnailBackgroundLoad folds a burst of paints into a single timer.
        this.getCanvas().addPaintListener( new PaintListener(){
            @Override
            public void paintControl( PaintEvent e ){
                startThumbnailBackgroundLoad( false );
            }
        });
        
        
        // A selection change passes true, so waiting thumbnail tasks are cancelled and loading
        // follows the new position first.
        super.setSelectionListener( new GridPanel.GridSelectionListener(){
            public void selectionUpdated(){
                updateApplicationWindowState(); // タイトル設定など
                startThumbnailBackgroundLoad( true );
            }
        } );
        
        super.setColumnSelectionListener( new GridPanel.ColumnSelectionListener(){
            public void columnSelected( int columnIndex ){
                columnClicked( columnIndex );
            }
        } );
        
        this.getCanvas().addFocusListener( new FocusAdapter(){
            public void focusGained( FocusEvent e ){
                // 背景処理の再開
                startThumbnailBackgroundLoad( true );
            }
        });
        
        
    }
    
    
    
    // -------------------------------------------------------------------------
    /**
     * 
     * ドラッグを開始したりする
     */
    private class ListDragSource extends DragSourceAdapter{
        @Override
        public void dragStart( DragSourceEvent event ){
            Log.start( event );
            // With nothing selected the drag is refused, so no empty file list is offered.
            if( getSelection().getSelectedIndices().size() == 0 ){
                event.doit = false; // ドラッグはCancel
            }
        }
        
        @Override
        public void dragSetData( DragSourceEvent event ){
            Log.start( event );
            // Data is filled only when the requested type is the file transfer.
            if( ! FileTransfer.getInstance().isSupportedType( event.dataType )){
                return;
            }
            
            // The selected indices refer to the sorted list, so the paths are looked up there, not
            // in the original list.
            event.data =
                    ListPanelDndUtil.getAbsoluteFilenameArray(
                            model.getSortedList(),
                            getSelection().getSelectedIndices()
                    );
        }
        
        @Override
        public void dragFinished( DragSourceEvent event ){
            Log.start( event );
        }
        
    }
    
    
    // -------------------------------------------------------------------------
    /**
     * 外部からファイルドロップした場合の処理
     *
     */
    private class ListDropTarget extends DropTargetAdapter{
        
        @Override
        public void drop( DropTargetEvent event ){
            Log.start( event );
            
            ListPanelDndUtil.handleDrop( ListPanel.this, event );
        }
        
    }
    
    
    // -------------------------------------------------------------------------

    private void updateApplicationWindowState(){
        // 表示中のタブのリストだけがウィンドウの状態を書く
        if( this.wndController.getCurrentListPanel() != this ){
            // Only the list in the visible tab writes the title and status bar; hidden tabs return
            // here.
            return;
        }
        updateApplicationWindowState( this.wndController );
    }
    
    /**
     * メインウィンドウの内容を更新する
     * 
     * @param wndController
     */
    public void updateApplicationWindowState(
            WindowController wndController ){
        // Before the first setCurrentDir there is nothing to show.
        if( model == null ){
            return;  // また今度
        }
        
        wndController.updateTabNames();
        
        //入力フレームタイトルの更新
        wndController.setTitle( "" + model.getCurrentDir().getAbsolutePath() );
        
        //ステータスバーの更新1
        FileInfo focusFile = this.getFocusItem();
        if( focusFile != null ){
            wndController.setStatusMessage(
                focusFile.getName() );
        }else{
            wndController.setStatusMessage( "" );
        }
        
        //ステータスバーの更新2
        int focusIndex = getSelection().getFocusIndex();
        
        // Example: three selected files, two read at 100 and 200 bytes and one still unread, give
        // "300 バイト 以上？ (選択 3 / 全 N)".
        Set<Integer> sel = getSelection().getSelectedIndices();
        long sumSize = 0;  // 合計サイズ
        int unknownSize = 0;  // サイズを調べていない数
        for( int index : sel ){
            FileInfo f = model.getSortedList().get( index );
            // length() is called here only for its effect, so that the focused entry's size is
            // looked up at once, as the comment above states.
            if( index == focusIndex ){
                // フォーカスがあるファイルはその場でサイズを取得する
                f.length();
            }
            
            // アーカイブも対応する
            if( ! f.isAttributeInitialized() ){
                // Unread entries are counted instead of summed, which turns the total into a lower
                // bound marked with 以上？.
                unknownSize ++;
                continue;
            }
            // Archive roots count with their own size, but plain subdirectories add nothing.
            if( f.isDirectory() && ! f.isArchiveRoot() ){
                continue;  // サブディレクトリ自体のサイズは使わない
            }
            sumSize += f.length();
        }
        
        String s = "";
        
        // With no selection the byte total is left out and only the counts are shown.
        if( sel.size() > 0 ){
            s = "" + DecimalFormat.getNumberInstance().format( sumSize ) + " バイト";
            if( unknownSize > 0 ){
                s += " 以上？";
            }
        }
        s += ""
            + " (選択 " + sel.size()
            + " / 全 " + model.getSortedList().size();
        if( model.getOriginalList().getHideCount() > 0 ){
            s += " 非表示 " + model.getOriginalList().getHideCount();
        }
        s += ")";
        wndController.setStatusFileMessage( s );
        
        //メニューのenabled更新
        wndController.updateMenuStatus();
    }
    
    
    //========================================================
    // イベントリスナ
    //========================================================
    private void control_keyPressed( KeyEvent e ){
        // When the Migemo handler consumes the key, the list is searched forward (direction 1)
        // from the focus with startNext false; otherwise the key is handed on as a command.
        if( Main.getMigemoKey().handleKeyEvent( e )){
            // Migemoダイアログへの入力を優先
            searchList( 1, false );  // 検索実行
        }
        else{
            this.cmdHandler.handle( new KeyCombination( e ));
        }
    }
    
    private void control_mouseDown( MouseEvent e ){
        Log.start( new MouseCombination( e ) );
        this.cmdHandler.handle( new MouseCombination( e ));
    }
    
    
    
    //=====================================================================
    //列ヘッダー
    //=====================================================================
    private void columnClicked( int columnIndex ){
        // Maps the grid's header index to the model's column array, so the index must lie within
        // model.getColumns().
        this.columnClicked(
                this.model.getColumns() [ columnIndex ]
        );
    }
    
    /**
     * 列ヘッダがクリックされたとき
     * ソート順の設定も行う
     * 
     * @param column
     */
    public void columnClicked( FileListColumn column ){
        Log.start( column );
        
        // 項目を読み込まないとソートできないファイル一覧の場合
        if( column.isFilenameAttribute() == false ){
            // Sorting on a non-name column needs file attributes; if tryReadFg returns false, the
            // click is ignored and the sort order stays as it was.
            if( FileInfoReader.instance().tryReadFg( this.getShell(), model.getOriginalList() ) == false ){
                return; // またそのうち
            }
        }
        
        this.model.getSortedList().clickColumn( column );
        getSelection().dataUpdated( true );  // ソートのみなので表示内容は変化しない
        
        getHeader().redraw();  // 列見出し表示を更新
        
        // After sorting, attributes still missing are read in the background, and the view
        // repaints as they arrive.
        startBgFileInfoRead();  // 背景読み込み開始
    }
    
    // -----------------------------------------
    private void startBgFileInfoRead(){
        FileInfoReader.instance().readBg( this.model.getSortedList(), new Observer(){
            // 読み込みの通知を受けたらUIスレッドで再描画
            @Override
            public void update( Observable o, Object arg ){
                // Both disposal checks are needed: this one before getDisplay is touched on the
                // panel, and the inner one because the scroll area can be disposed by the time the
                // queued runnable runs.
                if( isDisposed() ) return;
                getDisplay().asyncExec( new Runnable(){
                    @Override
                    public void run(){
                        if( getScroll().isDisposed() ){
                            return;
                        }
                        getScroll().redraw();
                    }
                });
            }
        });
    }
    
    // -----------------------------------------
    // サムネイル背景読み込み処理----------------------------
    
    /**
     * 一定時間後にサムネイルの背景読み込みを開始する
     */
    private void startThumbnailBackgroundLoad( final boolean clearOldTask ){
        // 前の実行が残っている場合は、古いタスクの削除指示だけを引き継ぐ
        this.thumbnailBackgroundClearOldTask |= clearOldTask;
        // While a timer is pending, later calls only OR their clear request into the flag, so a
        // request to cancel old tasks is carried into the next run and not lost.
        if( this.thumbnailBackgroundLoading ){
            return;
        }
        this.thumbnailBackgroundLoading = true;
        
        // The configured delay spaces out bursts of events. The runnable reads and resets the
        // clear flag before loading, and drops the busy flag only afterwards, so the next event
        // can schedule a new timer.
        getDisplay().timerExec(
                Config.get().getMainWindowThumbnailBackgroundLoadSleep(),
                new Runnable(){
                    @Override
                    public void run(){
                        boolean clear = thumbnailBackgroundClearOldTask;
                        thumbnailBackgroundClearOldTask = false;
                        startThumbnailBackgroundLoad_internal( clear );
                        thumbnailBackgroundLoading = false;
                    }
                }
        );
    }
    
    /**
     * Shared between startThumbnailBackgroundLoad and its timer runnable; both run on the UI
     * thread through SWT listeners and timerExec.
     */
    private boolean thumbnailBackgroundLoading = false;
    private boolean thumbnailBackgroundClearOldTask = false;

    /**
     * サムネイルをバックグラウンドで先読み込みする
     */
    private void startThumbnailBackgroundLoad_internal( boolean clearOldTask ){
        Log.start( clearOldTask );
        
        // Runs only in thumbnail mode, on a live and visible panel.
        if( ! this.isThumbnailMode ) return; // サムネイルモード以外では何もしない
        if( isDisposed() ) return;
        if( ! isVisible() ) return; // メインウィンドウが非表示状態
        
        Config conf = Config.get();
        GridSelection sel = getSelection();
        
        // 前回の読み込み処理待ちを削除して、
        // 新しい位置でのサムネイル先読み込みを優先する
        if( clearOldTask ){
            // The cancel runs before the wait count is read, so the budget below is computed
            // against the cleared queue.
            BackgroundImageLoader.instance().cancelWaitTasks();
        }
        
        // Budget = configured thread count minus tasks still waiting; e.g. 4 threads with 1
        // waiting allows 3 new thumbnails in this pass. Zero or less starts nothing.
        int bgLoadMax = conf.getImageLoadBackgroundThreadNum() - BackgroundImageLoader.instance().getWaitNum();
        
        int direction = sel.getLastMoveDirection();
        // With no recorded movement, prefetch goes downward.
        if( direction == 0 ) direction = 1;
        
        // 表示範囲を先に読み込み、次に移動方向を先読み込みする
        
        bgLoadMax = startThumbnailBackgroundLoad_internal( bgLoadMax, 0 );
        bgLoadMax = startThumbnailBackgroundLoad_internal( bgLoadMax, direction );
    }
    
    
    /**
     * Scans a range of cells and starts thumbnails there, returning the unused budget. Example
     * with 4 columns, scroll row 10, 5 visible rows and 2 prefetch pages: direction 0 scans 40 up
     * to 64 (one partly visible row extra), +1 scans 60 up to 100, and -1 scans from 40 down
     * toward 0, stopping before 0.
     */
    private int startThumbnailBackgroundLoad_internal( int bgLoadMax, int direction ){
        Config conf = Config.get();
        GridSelection sel = getSelection();
        
        // 表示中の先頭・末尾行
        // 範囲のデータ数は
        //   (sel.getVisibleRow() + 1) * sel.getColumn()
        
        // 前後 prefetchPage 分を読み込み対象にする
        // 読み込み順は direction で変える
        
        int start = sel.getScrollIndex() * sel.getColumn();
        int end = start + ( sel.getVisibleRow() + 1 ) * sel.getColumn();
        if( direction > 0 ){
            // プラス方向を先読み
            start = ( sel.getScrollIndex() + sel.getVisibleRow() )
                    * sel.getColumn();
            end = start
                    + sel.getColumn()*sel.getVisibleRow()
                    * conf.getMainWindowThumbnailPrefetchPage();
        }else if( direction < 0 ){
            // マイナス方向を先読み
            start = sel.getScrollIndex() * sel.getColumn();
            end = start
                    - sel.getColumn()*sel.getVisibleRow()
                    * conf.getMainWindowThumbnailPrefetchPage();
        }
        
        int bgLoadNum = 0;  // 読み込み対象数
        
        // The range is fixed by now; direction only serves as the step, so the visible pass walks
        // forward.
        if( direction == 0 ) direction = 1;

        // Ends at end (exclusive), at either bound of the data, or at once when start equals end.
        for( int i=start; i>=0 && i<sel.getDataSize() && i != end; i+=direction ){
            // Returning 0 on a used-up budget also makes the second pass start nothing.
            if( bgLoadNum >= bgLoadMax ) return 0;  // これ以上は不要
            
            FileInfo f = this.model.getSortedList().get( i );
            // Files that cannot yield a thumbnail are skipped and do not count against the budget.
            if( ! f.mayGetThumbnail() ) continue;  // 画像ファイルのみ読み込み
            
            // すでに読み込み済みか？
            if( BackgroundImageLoader.instance().existsInThumbCache( f ) ) continue;
            if( BackgroundImageLoader.instance().existsThumbnailTask( f ) ) continue;

            // バックグラウンドでサムネイル生成開始
            if( ! BackgroundImageLoader.instance().isShutdown() ){
                // getThumbnail is called here to start generation; after shutdown nothing is
                // started, but the item still counts below.
                this.model.getThumbnail( f ); // サムネイル開始
                sel.redrawCell( i ); // 再描画
            }

            bgLoadNum ++;
        }
        
        return bgLoadMax - bgLoadNum;
    }
    
    private void stopThumbnailBackgroundLoad(){
        BackgroundImageLoader.instance().cancelWaitTasks();
    }
    
    
    //=====================================================================
    
    //incrementalな検索、Migemo検索などの更新結果が反映されて次の検索状態に行く時の更新
    public void searchList( int direction, boolean startNext ){
        SWTMigemoKeyHandler migemoKey = Main.getMigemoKey();
        GridSelection sel = getSelection();
        
        
        // 現在のフォーカス位置から検索
        int[] find = this.listSearch.find(
                migemoKey.getInputStr(),
                model.getSortedList(),
                sel.getFocusIndex(),
                startNext,
                direction
        );
        
        // ツールチップで表示
        String input = migemoKey.getInputStr() + " (" + CnvRomaji2Kata.cnv( migemoKey.getInputStr() ) + ")";
        if( find == null ){
            String msg = input + "\n"
                    + "\t" + "ローマ字アルファベットで入力してください\n"
                    + "\t" + "/ で始めると、ファイル名の先頭に一致します\n"
                    + "\t" + "ctrl+n: 次検索、ctrl+p: 前検索\n"
                    + "\t" + "(カタカナか漢字でも入力できます)";
            // With no match, the focus stays where it is and the tooltip shows input help instead.
            tooltip.setTextAndShow( msg );
        }
        else{
            sel.setFocusIndex( find[ 0 ] ); // フォーカス移動
            FileInfo f = model.getSortedList().get( find[ 0 ]);
            tooltip.setTextAndShow(
                    input + " | " + f.getName().substring( find[ 1 ], find[ 2 ]) );
        }
    }
    
    
    /**
     * サムネイル表示に切り替えるかどうか
     */
    public boolean isThumbnailMode(){
        return this.isThumbnailMode;
    }
    
    public void setThumbnailMode( boolean b ){
        // Focus is saved before setGridPanelData swaps the painters and restored afterwards, so
        // the same file stays focused across the mode change.
        this.focusHistory.save( this, model );
        
        setGridPanelData( b );
        
        this.focusHistory.restore( this, true, true ); // 可能なら同一ファイルにフォーカスする
    }
    

    /** サムネイル表示中のモデル変更リスナー */
    private GridPanel.ModelListener thumbnailModelListener;

    /**
     * Records the mode even when model is null, so the first setCurrentDir builds the view in that
     * mode.
     */
    private void setGridPanelData( boolean thumbMode ){
        Log.start( thumbMode );
        Config conf = Config.get();
        this.isThumbnailMode = thumbMode;
        
        if( model == null ){
            return; // まだ初期化していない
        }
        
        if( this.isThumbnailMode ){
            // サムネイル表示
        	setData(model,
        	        new ListPanelThumbnailPainter( this, model ),
        	        new Point( conf.getMainWindowThumbnailMarginX(), conf.getMainWindowThumbnailMarginY() ),
        	        null
        	    );
            
            // The listener is attached to this model instance. Each setCurrentDir creates a new
            // model; switching the mode again on the same model replaces the earlier listener.
            this.model.removeModelListener( this.thumbnailModelListener );
            this.thumbnailModelListener = new GridPanel.ModelListener() {
                public void dataChanged( int updateIndex ) {
                    if (isDisposed()) return;
                    // 見えてる範囲でサムネイル生成済にする
                    startThumbnailBackgroundLoad( false );
                    // Redraws the whole scroll area rather than the single updated cell.
                    getScroll().redraw();
                }
            };
            this.model.addModelListener( this.thumbnailModelListener );
            super.setScrollBgPaintListener( new ListPanelScrollBgPainter( model, true ) );
            
            startThumbnailBackgroundLoad( true );
        }
        else{
            // One column painter serves both the header and the row painter, so both use the same
            // column widths.
            ListPanelColumnPainter columnPainter = new ListPanelColumnPainter( model );
            
        	setData(model,
        	        new ListPanelRowPainter(this, model, columnPainter),
        	        new Point(0, 0),
        	        columnPainter
        	    );
            super.setScrollBgPaintListener( new ListPanelScrollBgPainter( model, false ) );
            // Leaving thumbnail mode cancels waiting tasks; the earlier model listener is not
            // removed here.
            stopThumbnailBackgroundLoad();
        }
    }
    
    
    
    /**
     * モデルをセットして、ファイルリストの一覧も設定する
     *
     * @param dir
     */
    public void setCurrentDir( FileInfo dir, FileInfo selFile ){
        Log.start( dir, selFile );
        
        // カレントディレクトリが変わるので、カーソル位置を保存
        this.focusHistory.save( this, this.model );
        
        FileListModel oldModel = this.model;  // ソート順の以前設定引き継ぎ用
        
        // 指定したディレクトリが削除されている場合の措置
        FileInfo newDir = dir;
        // Walks up the parents until it finds an existing directory; e.g. a deleted leaf directory
        // falls back to its nearest surviving ancestor.
        while( true ){
            if( newDir.exists() && newDir.isDirectory() ){
                break; // 存在するので使う
            }
            // 上位のディレクトリを辿る
            newDir = newDir.getParent();
        }
        // When an ancestor was used instead, the user is told, and the requested selection is
        // dropped because it belonged to the missing directory.
        if( ! newDir.equals( dir )){
            MsgBox.info( "存在しないディレクトリ", ""
                    + "  " + dir + "\n"
                    + "このディレクトリは存在しません\n"
                    + "  " + newDir + "\n"
                    + "に移動します。" );
            dir = newDir;
            selFile = null;  // 移動できなかったので、選択指定を無視
        }
        
        // NAME must stay at index 0: ListPanelColumnPainter gives the leftover width to column 0
        // and fixed widths to the rest.
        this.model = new FileListModel( dir,
                new FileListColumn[]{
                        FileListColumn.NAME,
                        FileListColumn.EXT,
                        FileListColumn.SIZE,
                        FileListColumn.DATE,
                } );
        
        this.setGridPanelData( this.isThumbnailMode );  // モデルの変更
        
        // Only a reload of the same directory carries the old sort order over; a new directory
        // starts with the default sort.
        boolean sameDir =
                oldModel != null
                && this.model.getCurrentDir().equals( oldModel.getCurrentDir() );
        
        // 同じディレクトリならソート設定を引き継ぐ
        if( sameDir ){
            boolean doSort = true;
            
            // 前のソート設定を引き継ぐ
            //  (以前のソート設定をコピーする)
            if(
                oldModel.getSortedList().isNeedFileAttribute()
                && ! FileInfoReader
                        .instance()
                        .tryReadFg( this.getShell(), this.model.getOriginalList())
            ){
                doSort = false;
            }
            
            if( doSort ){
                // 再ソート
                this.model.getSortedList().resetSortColumns(
                        oldModel.getSortedList() );
            }
        }
        
        // フォーカス位置を決める
        if( selFile != null ){
            // ファイル指定
            int i = this.model.getSortedList().find( selFile );
            if( i >= 0 ){
                getSelection().setFocusIndex( i );
            }
            else{
                // A negative find result is turned into -(i+1); e.g. -4 puts the focus on index 3.
                getSelection().setFocusIndex( -1 * (i+1));
            }
            
            this.focusHistory.restore( this, false, false );
        }
        else{
            // 以前あった場所にフォーカス
            this.focusHistory.restore( this, true, sameDir );
        }
        
        this.getHeader().redraw(); // ソート設定表示の更新
        
        // ファイルリストの解析を背景で実行
        this.listSearch.analyzeBackground( this.model.getOriginalList() );
        
        this.startBgFileInfoRead(); // ソートするのに必要な項目をバックグラウンドで読み込み
    }
    
    
    /**
     * フォーカス中の項目を返す
     */
    public FileInfo getFocusItem(){
        int sel = this.getSelection().getFocusIndex();
        // A focus index of -1 or below means no item is focused, and null is returned.
        if( sel >= 0 ){
            return this.model.getSortedList().get( sel );
        }
        return null;
    }


    public FileListModel getModel() {
        return model;
    }


    public FileInfo getCurrentDir() {
        return this.model.getCurrentDir();
    }

    public FileListSortElement getSort(){
        // The leading sort element; the column painter treats null as unsorted and draws no arrow.
        return this.model.getSortedList().getFirst();
    }
}
