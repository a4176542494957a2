/*
 * A resizable SWT dialog that shows a table of JVM memory and background image-loading statistics,
 * averaged over four windows of recent samples from SystemMonitor. It also has buttons to request
 * garbage collection and to show an estimate of cache memory use. createDialogArea builds the
 * table and buttons. The first resize of the parent calls initializeDialog, which sets the title
 * and starts updateData. updateData refreshes the four value columns, then reschedules itself on
 * the display timer every second until the shell is gone.
 */
package cvj2.app.gui.dialogs;

import cvj2.app.file.imgload.BackgroundImageLoader;
import cvj2.app.gui.data.SystemMonitor;
import cvj2.app.gui.util.MsgBox;
import cvj2.file.fs.FileInfoComparator;
import cvj2.migemo.Sen;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SystemMonitorDialog extends CommonDialog {
	private Table table;
	private TableItem tableItem_maxMem;
	private TableItem tableItem_freeMem;
	private TableItem tableItem_totalMem;

	/**
	 * Guards initializeDialog, because controlResized fires on every resize but the title and the
	 * refresh chain must start only once.
	 */
	private boolean initialized = false;
	private TableItem tableItem_usedMem;
	private TableItem tableItem_wait;
	private TableItem tableItem_run;
	private Button btnGc;
	private Composite composite;
	private Button btnCountMem;
	private TableItem tableItem_thumbnailCacheNum;
	private TableItem tableItem_imgCacheNum;
	private TableItem tableItem_workMem;
	private TableItem tableItem_pixelThroughput;
	private TableItem tableItem_fileThroughput;
	private TableItem tableItem_fileReadNum;


	public SystemMonitorDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.RESIZE | SWT.TITLE);
	}

	private void initializeDialog() {
		if (initialized) {
			return;
		}
		initialized = true;

		getShell().setText("システムモニター");

		updateData();
	}

	/**
	 * Returning here when the shell is null or disposed is what ends the one-second chain once the
	 * dialog closes.
	 */
	private void updateData(){
		if (getShell() == null || getShell().isDisposed()) {
			return;
		}

		SystemMonitor.Data[] datas = SystemMonitor.instance().getDatas();
		// Reverses the returned array in place, so the windows below are taken from its far end.
		// Index 0 here is the last element getDatas returned.
		ArrayUtils.reverse(datas);

		// Each window starts at index 0, and a window longer than the array is clamped. For
		// example, with only 5 samples, d10, d60 and d600 all average the same 5 entries.
		SystemMonitor.Data d0 = getDataStat(datas, 0, 1);
		SystemMonitor.Data d10 = getDataStat(datas, 0, 10);
		SystemMonitor.Data d60 = getDataStat(datas, 0, 60);
		SystemMonitor.Data d600 = getDataStat(datas, 0, 600);
		setTableData(0, d0);
		setTableData(1, d10);
		setTableData(2, d60);
		setTableData(3, d600);

		// 1秒毎に再計測して描画
		getShell().getDisplay().timerExec(1000, new Runnable(){
			@Override
			public void run() {
				updateData();
			}});
	}

	/**
	 * Writes one window's averages into column index + 1, since column 0 holds the row labels.
	 * Indices 0 to 3 map to the 現在, 過去10秒, 過去1分 and 過去10分 columns.
	 */
	private void setTableData(int index, SystemMonitor.Data d) {
		tableItem_maxMem.setText(index + 1, String.format("%4.2f", d.maxMemoryMB));
		tableItem_freeMem.setText(index + 1, String.format("%4.2f", d.freeMemoryMB));
		tableItem_totalMem.setText(index + 1, String.format("%4.2f", d.totalMemoryMB));
		// Used memory is derived as total minus free. For example, total 256.00 and free 100.00
		// give 156.00.
		tableItem_usedMem.setText(index + 1, String.format("%4.2f", d.totalMemoryMB - d.freeMemoryMB));
		tableItem_wait.setText(index + 1, String.format("%4.2f", d.bgWaitNum));
		tableItem_run.setText(index + 1, String.format("%4.2f", d.bgRunNum));
		tableItem_thumbnailCacheNum.setText(index + 1, String.format("%4.2f", d.thumbnailCacheNum));
		tableItem_imgCacheNum.setText(index + 1, String.format("%4.2f", d.imageCacheNum));
		tableItem_workMem.setText(index + 1, String.format("%4.2f", d.bgWorkMemoryMB));
		tableItem_pixelThroughput.setText(index + 1, String.format("%4.2f", d.bgPixelThroughputMB));
		tableItem_fileThroughput.setText(index + 1, String.format("%4.2f", d.bgFileThroughputMB));
		tableItem_fileReadNum.setText(index + 1, String.format("%4.2f", d.bgFileReadNum));
	}

	/**
	 * Averages each field over the entries from start up to, but not including, the smaller of end
	 * and datas.length. For example, with 30 samples, start 0 and end 60, i runs 0 to 29 and every
	 * field is divided by 30.
	 */
	private SystemMonitor.Data getDataStat(SystemMonitor.Data[] datas, int start, int end) {
		int count = 0;
		// A fresh Data serves as the accumulator and then holds the averages, so the samples in
		// datas are not modified.
		SystemMonitor.Data sum = new SystemMonitor.Data();

		for (int i = start; i < datas.length && i < end; i++) {
			count++;
			SystemMonitor.Data d = datas[i];
			sum.maxMemoryMB += d.maxMemoryMB;
			sum.freeMemoryMB += d.freeMemoryMB;
			sum.totalMemoryMB += d.totalMemoryMB;
			sum.bgWaitNum += d.bgWaitNum;
			sum.bgRunNum += d.bgRunNum;
			sum.thumbnailCacheNum += d.thumbnailCacheNum;
			sum.imageCacheNum += d.imageCacheNum;
			sum.bgWorkMemoryMB += d.bgWorkMemoryMB;
			sum.bgPixelThroughputMB += d.bgPixelThroughputMB;
			sum.bgFileThroughputMB += d.bgFileThroughputMB;
			sum.bgFileReadNum += d.bgFileReadNum;
		}

		// Every field is divided by the same count, so values that are already rates are averaged
		// like the rest.
		sum.maxMemoryMB /= count;
		sum.freeMemoryMB /= count;
		sum.totalMemoryMB /= count;
		sum.bgWaitNum /= count;
		sum.bgRunNum /= count;
		sum.thumbnailCacheNum /= count;
		sum.imageCacheNum /= count;
		sum.bgWorkMemoryMB /= count;
		sum.bgPixelThroughputMB /= count;
		sum.bgFileThroughputMB /= count;
		sum.bgFileReadNum /= count;

		return sum;
	}

	/**
	 * Gathers byte estimates from four caches and shows them in one info box.
	 * FileUtils.byteCountToDisplaySize rounds down to whole units, so 1536 bytes shows as "1 KB".
	 */
	private void btnCountMem_widgetSelected(SelectionEvent e) {
		long thumb = BackgroundImageLoader.instance().getObjectBytesThumbnail();
		long view = BackgroundImageLoader.instance().getObjectBytesView();
		long sen = Sen.getCacheObjectsBytes();
		long sort = FileInfoComparator.customCmp.getObjectBytes();

		String msg = new StringBuilder()
				.append("アプリケーションで使用しているメモリの概算")
				.append("\n(画像ロード作業メモリ、PDF/ZIP解析キャッシュなどは入っていません)")
				.append("\n  サムネイルキャッシュ: ").append(FileUtils.byteCountToDisplaySize(thumb))
				.append("\n").append("  画像キャッシュ: ").append(FileUtils.byteCountToDisplaySize(view))
				.append("\n").append("  形態素解析キャッシュ: ").append(FileUtils.byteCountToDisplaySize(sen))
				.append("\n").append("  ファイル名ソートキャッシュ: ").append(FileUtils.byteCountToDisplaySize(sort))
				.toString();

		MsgBox.info("メモリー使用量概算", msg);
	}

	@Override
	protected Control createDialogArea(Composite parent_) {
		// Deferring initializeDialog to a resize event means it runs once the shell is being laid
		// out. Later resizes are ignored through the initialized flag.
		parent_.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				initializeDialog();
			}
		});

		Composite container = (Composite) super.createDialogArea(parent_);

		table = new Table(container, SWT.BORDER | SWT.FULL_SELECTION);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// The column order here must match the index + 1 mapping in setTableData. Column 0 holds
		// the labels and the next four hold the windows from shortest to longest.
		TableColumn tblclmnNewColumn_4 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_4.setWidth(384);
		tblclmnNewColumn_4.setText(" ");

		TableColumn tblclmnNewColumn_3 = new TableColumn(table, SWT.RIGHT);
		tblclmnNewColumn_3.setWidth(100);
		tblclmnNewColumn_3.setText("現在");

		TableColumn tblclmnNewColumn_2 = new TableColumn(table, SWT.RIGHT);
		tblclmnNewColumn_2.setWidth(100);
		tblclmnNewColumn_2.setText("過去10秒");

		TableColumn tblclmnNewColumn_1 = new TableColumn(table, SWT.RIGHT);
		tblclmnNewColumn_1.setWidth(100);
		tblclmnNewColumn_1.setText("過去1分");

		TableColumn tblclmnNewColumn = new TableColumn(table, SWT.RIGHT);
		tblclmnNewColumn.setWidth(100);
		tblclmnNewColumn.setText("過去10分");

		// Rows are created once here and then addressed through their fields, so their order only
		// affects display.
		tableItem_maxMem = new TableItem(table, SWT.NONE);
		tableItem_maxMem.setText("Java最大メモリー(MB)");

		tableItem_freeMem = new TableItem(table, SWT.NONE);
		tableItem_freeMem.setText("Java空きメモリー(MB)");

		tableItem_totalMem = new TableItem(table, SWT.NONE);
		tableItem_totalMem.setText("Java割り当て済みメモリー(MB)");

		tableItem_usedMem = new TableItem(table, SWT.NONE);
		tableItem_usedMem.setText("Java使用中メモリー(MB)");

		tableItem_wait = new TableItem(table, SWT.NONE);
		tableItem_wait.setText("バックグラウンド読み込み待ち数");

		tableItem_run = new TableItem(table, SWT.NONE);
		tableItem_run.setText("バックグラウンド読み込み中のタスク数");

		tableItem_thumbnailCacheNum = new TableItem(table, SWT.NONE);
		tableItem_thumbnailCacheNum.setText("メモリーに保存されているサムネイル数");

		tableItem_imgCacheNum = new TableItem(table, SWT.NONE);
		tableItem_imgCacheNum.setText("メモリーに保存されている画像数");

		tableItem_workMem = new TableItem(table, SWT.NONE);
		tableItem_workMem.setText("バックグラウンドで画像読み込みに使用している作業メモリー(MB)");

		tableItem_pixelThroughput = new TableItem(table, SWT.NONE);
		tableItem_pixelThroughput.setText("バックグラウンドで処理している画像データのバイト数(MB/s)");

		tableItem_fileThroughput = new TableItem(table, SWT.NONE);
		tableItem_fileThroughput.setText("バックグラウンドで読み込んでいる画像ファイルのバイト数(MB/s)");

		tableItem_fileReadNum = new TableItem(table, SWT.NONE);
		tableItem_fileReadNum.setText("バックグラウンドで読み込んでいるファイル数(/s)");

		composite = new Composite(container, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		btnGc = new Button(composite, SWT.NONE);
		btnGc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// System.gc only asks the JVM to collect. The effect appears in the free and used
				// memory rows on later refreshes.
				System.gc();
			}
		});
		btnGc.setText("メモリー掃除");

		btnCountMem = new Button(composite, SWT.NONE);
		btnCountMem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnCountMem_widgetSelected(e);
			}
		});
		btnCountMem.setText("メモリー使用量概算");

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent_) {
		// Replaces the default button bar with a single Close button that uses the OK id and is
		// the default button.
		createButton(parent_, OK, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 800 by 400 pixels. The shell style set in the constructor lets
		// the user resize it afterwards.
		return new Point(800, 400);
	}
}
