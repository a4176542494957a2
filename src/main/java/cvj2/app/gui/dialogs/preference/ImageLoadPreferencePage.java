/*
 * Edits the image-loading settings held in the Config returned by ConfigDialog.getConfig().
 * createContents builds a two-column grid of labelled spinners plus one free-text field.
 * updateDialogFromData copies Config values into those widgets, validate checks the PDF zoom ratio
 * text, and updateDataFromDialog writes the widget values back. Byte-sized settings are shown in
 * whole megabytes, so they are divided by 1024*1024 on the way in and multiplied back on the way
 * out. Both update methods read the widget fields that createContents assigns, so it must run
 * first, and super.initialized keeps a repeated load from overwriting edits unless it is forced.
 */
package cvj2.app.gui.dialogs.preference;

import cvj2.app.Config;
import cvj2.util.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class ImageLoadPreferencePage extends CommonPreferencePage {
    /**
     * The only non-spinner input, so it has no widget limits and its range is enforced in validate
     * instead.
     */
    private Text text_imageLoadPdfFitZoomRatio;
    /**
     * Holds megabytes, not bytes; the conversion happens in the two update methods.
     */
    private Spinner spinner_imageLoadMemCacheBytesThumbnail;
    private Spinner spinner_imageLoadMemCacheBytesView;
    private Spinner spinner_imageLoadBackgroundWorkMemory;
    private Spinner spinner_imageLoadMaxFileSizeBytes;
    private Spinner spinner_imageLoadMaxWidth;
    private Spinner spinner_imageLoadMaxHeight;
    private Spinner spinner_imageLoadPdfDpi;
    private Spinner spinner_viewWindowFitImageMaxLoadMagnification;


    public ImageLoadPreferencePage() {
        setTitle("画像ロード");
    }

    @Override
    public boolean validate() {
        Log.start();

        /*
         * PDF読み込み倍率
         */
        	double ratio;
		// A parse failure and an out-of-range value both end in the same catch, so the user sees
		// one message for either case; for example "abc" and "5" are both rejected.
		try {
			// trim lets surrounding spaces pass, so " 1.5 " parses as 1.5.
			ratio = Double.parseDouble(getText_imageLoadPdfFitZoomRatio().getText().trim());
			// The bounds are inclusive, so 0.1 and 4.0 are accepted and 0.09 is rejected.
			if(ratio < 0.1 || 4.0 < ratio)
				throw new Exception();
		} catch (Exception e) {
            setErrorMessage("PDF読み込み倍率は 0.1～4.0 の間で設定してください");
            return false;
		}

        // Clearing the message on success removes an error left by an earlier failed check.
        setErrorMessage(null);
		return true;
	}

	@Override
    public void updateDialogFromData(boolean forceUpdate) {
        Log.start(forceUpdate);

        // Returns early when the widgets are already loaded and no reload is forced, so edits the
        // user has not saved survive repeated calls.
        if (!forceUpdate && super.initialized)
            return;
        super.initialized = true;

        // 各データをFormへ反映
        Config c = ConfigDialog.getConfig();

        // Integer division truncates the byte count, so 100.5 MB (105381888 bytes) shows as 100.
        // Spinner.setSelection also clamps to the spinner's range, so a stored 4096 MB shows as
        // 2048 and is saved as 2048 on write-back.
        getSpinner_imageLoadMemCacheBytesThumbnail()
        	.setSelection((int)(c.getImageLoadMemCacheBytesThumbnail() / 1024 / 1024));
        getSpinner_imageLoadMemCacheBytesView()
    		.setSelection((int)(c.getImageLoadMemCacheBytesView() / 1024 / 1024));
        getSpinner_imageLoadBackgroundWorkMemory()
    		.setSelection((int)(c.getImageLoadBackgroundWorkMemory() / 1024 / 1024));
        getSpinner_imageLoadMaxFileSizeBytes()
    		.setSelection((int)(c.getImageLoadMaxFileSizeBytes() / 1024 / 1024));
        getSpinner_imageLoadMaxWidth()
    		.setSelection(c.getImageLoadMaxWidth());
        getSpinner_imageLoadMaxHeight()
        	.setSelection(c.getImageLoadMaxHeight());
        getSpinner_imageLoadPdfDpi()
        	.setSelection(c.getImageLoadPdfDpi());
        // Shows two decimals, so a ratio of 1.5 appears as "1.50".
        getText_imageLoadPdfFitZoomRatio()
        	.setText(String.format("%4.2f", c.getImageLoadPdfFitZoomRatio()));

        getSpinner_viewWindowFitImageMaxLoadMagnification()
    		.setSelection(c.getViewWindowFitImageMaxLoadMagnification());
	}

	@Override
    public void updateDataFromDialog() {
        Log.start();

        // Formの内容を各データへ反映
        Config c = ConfigDialog.getConfig();

        // The long literals force long arithmetic, so 2048 MB gives 2147483648 bytes instead of
        // overflowing int.
        c.setImageLoadMemCacheBytesThumbnail(getSpinner_imageLoadMemCacheBytesThumbnail().getSelection() * 1024L * 1024L);
        c.setImageLoadMemCacheBytesView(getSpinner_imageLoadMemCacheBytesView().getSelection() * 1024L * 1024L);
        c.setImageLoadBackgroundWorkMemory(getSpinner_imageLoadBackgroundWorkMemory().getSelection() * 1024L * 1024L);
        c.setImageLoadMaxFileSizeBytes(getSpinner_imageLoadMaxFileSizeBytes().getSelection() * 1024L * 1024L);
        c.setImageLoadMaxWidth(getSpinner_imageLoadMaxWidth().getSelection());
        c.setImageLoadMaxHeight(getSpinner_imageLoadMaxHeight().getSelection());
        c.setImageLoadPdfDpi(getSpinner_imageLoadPdfDpi().getSelection());
        // parseDouble has no guard here, so this relies on text that validate has accepted;
        // unparsable text throws NumberFormatException.
        c.setImageLoadPdfFitZoomRatio(Double.parseDouble(getText_imageLoadPdfFitZoomRatio().getText().trim()));

        c.setViewWindowFitImageMaxLoadMagnification(getSpinner_viewWindowFitImageMaxLoadMagnification().getSelection());
	}

    @Override
    protected Control createContents(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        // Column one holds each caption label and column two holds a composite with the control
        // and its unit label.
        container.setLayout(new GridLayout(2, false));

        /*
         * サムネイルキャッシュメモリ
         */
        {
            Label lblNewLabel = new Label(container, SWT.NONE);
            lblNewLabel.setText("サムネイルキャッシュメモリ(&T)");

            // The nested two-column composite keeps the spinner and its unit label together in one
            // cell of the outer grid.
            Composite composite_1 = new Composite(container, SWT.NONE);
            composite_1.setLayout(new GridLayout(2, false));

            spinner_imageLoadMemCacheBytesThumbnail = new Spinner(composite_1, SWT.BORDER);
            // The maximum is set before the minimum because Spinner ignores a new minimum that is
            // not below the current maximum.
            spinner_imageLoadMemCacheBytesThumbnail.setMaximum(2048);
            spinner_imageLoadMemCacheBytesThumbnail.setMinimum(32);

            Label lblNewLabel_5 = new Label(composite_1, SWT.NONE);
            lblNewLabel_5.setText("MB");
        }

        /*
         * 画像キャッシュメモリ
         */
        {
            Label lblNewLabel_1 = new Label(container, SWT.NONE);
            lblNewLabel_1.setText("画像キャッシュメモリ(&I)");

            Composite composite_2 = new Composite(container, SWT.NONE);
            composite_2.setLayout(new GridLayout(2, false));

            spinner_imageLoadMemCacheBytesView = new Spinner(composite_2, SWT.BORDER);
            spinner_imageLoadMemCacheBytesView.setMaximum(2048);
            spinner_imageLoadMemCacheBytesView.setMinimum(64);

            Label lblNewLabel_6 = new Label(composite_2, SWT.NONE);
            lblNewLabel_6.setText("MB");
        }

        /*
         * 画像ロード作業メモリの目安
         */
        {
            Label lblNewLabel_2 = new Label(container, SWT.NONE);
            lblNewLabel_2.setText("画像ロード作業メモリの目安(&W)");

            Composite composite_3 = new Composite(container, SWT.NONE);
            composite_3.setLayout(new GridLayout(2, false));

            spinner_imageLoadBackgroundWorkMemory = new Spinner(composite_3, SWT.BORDER);
            spinner_imageLoadBackgroundWorkMemory.setMaximum(2048);
            spinner_imageLoadBackgroundWorkMemory.setMinimum(96);

            Label lblNewLabel_7 = new Label(composite_3, SWT.NONE);
            lblNewLabel_7.setText("MB");
        }

        /*
         * 最大画像ファイルサイズ
         */
        {
            Label lblNewLabel_3 = new Label(container, SWT.NONE);
            lblNewLabel_3.setText("最大画像ファイルサイズ(&F)");

            Composite composite_4 = new Composite(container, SWT.NONE);
            composite_4.setLayout(new GridLayout(2, false));

            spinner_imageLoadMaxFileSizeBytes = new Spinner(composite_4, SWT.BORDER);
            spinner_imageLoadMaxFileSizeBytes.setMaximum(2048);
            spinner_imageLoadMaxFileSizeBytes.setMinimum(1);

            Label lblNewLabel_8 = new Label(composite_4, SWT.NONE);
            lblNewLabel_8.setText("MB");
        }

        /*
         * 最大画像ピクセルサイズ
         */
        {
            Label lblNewLabel_4 = new Label(container, SWT.NONE);
            lblNewLabel_4.setText("最大画像ピクセルサイズ(&S)");

            Composite composite_5 = new Composite(container, SWT.NONE);
            // Four columns put the width caption, width spinner, the multiplication-sign label and
            // the height spinner in one row.
            composite_5.setLayout(new GridLayout(4, false));

            Label lblNewLabel_9 = new Label(composite_5, SWT.NONE);
            lblNewLabel_9.setText("幅");

            spinner_imageLoadMaxWidth = new Spinner(composite_5, SWT.BORDER);
            // This ordering matters here: the default maximum is 100, so setting the minimum of
            // 1024 first would be ignored.
            spinner_imageLoadMaxWidth.setMaximum(100000);
            spinner_imageLoadMaxWidth.setMinimum(1024);

            Label lblNewLabel_10 = new Label(composite_5, SWT.NONE);
            lblNewLabel_10.setText("\u00D7 高");

            spinner_imageLoadMaxHeight = new Spinner(composite_5, SWT.BORDER);
            spinner_imageLoadMaxHeight.setMaximum(100000);
            spinner_imageLoadMaxHeight.setMinimum(1024);
        }

        /*
         * PDF読み込み解像度(dpi)
         */
        {
            Label lblNewLabel_13 = new Label(container, SWT.NONE);
            // The embedded newline makes this a two-line caption.
            lblNewLabel_13.setText("PDF読み込み解像度(&P)\n(原寸表示時)");

            Composite composite_7 = new Composite(container, SWT.NONE);
            composite_7.setLayout(new GridLayout(2, false));

            spinner_imageLoadPdfDpi = new Spinner(composite_7, SWT.BORDER);
            spinner_imageLoadPdfDpi.setMaximum(1000);
            spinner_imageLoadPdfDpi.setMinimum(10);

            Label lblNewLabel_14 = new Label(composite_7, SWT.NONE);
            lblNewLabel_14.setText("dpi");
        }

        /*
         * PDF読み込み倍率
         */
        {
            Label lblNewLabel_12 = new Label(container, SWT.NONE);
            lblNewLabel_12.setText("PDF読み込み倍率(&R)\n(画面フィット時)");

            Composite composite_6 = new Composite(container, SWT.NONE);
            composite_6.setLayout(new GridLayout(2, false));

            // No limits are set on the text field; values outside 0.1 to 4.0 are caught only by
            // validate.
            text_imageLoadPdfFitZoomRatio = new Text(composite_6, SWT.BORDER);
            Label lblNewLabel_11 = new Label(composite_6, SWT.NONE);
            lblNewLabel_11.setText("倍");
        }

        /*
         * 表示ウィンドウフィット時の最大読み込み倍率
         */
        {
            Label lblNewLabel_15 = new Label(container, SWT.NONE);
            lblNewLabel_15.setText("画像ロード時の拡大率制限(&M)");

            Composite composite_8 = new Composite(container, SWT.NONE);
            composite_8.setLayout(new GridLayout(2, false));

            spinner_viewWindowFitImageMaxLoadMagnification = new Spinner(composite_8, SWT.BORDER);
            // Allows whole multiples from 1 to 4 only.
            spinner_viewWindowFitImageMaxLoadMagnification.setMaximum(4);
            spinner_viewWindowFitImageMaxLoadMagnification.setMinimum(1);

            Label lblNewLabel_16 = new Label(composite_8, SWT.NONE);
            lblNewLabel_16.setText("倍まで");

            Label lblNewLabel_17 = new Label(composite_8, SWT.NONE);
            // Spanning both columns of composite_8 puts the note on its own row below the spinner
            // and its unit.
            lblNewLabel_17.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
            lblNewLabel_17.setText("(ロード時に内部で画像を拡大しておく倍率です\n"
            		+ " 大きくしすぎるとメモリを大量に消費します)");

        }

        return container;
    }


    /**
     * Each getter returns the field that createContents assigns and is null before that method has
     * run.
     */
    private Spinner getSpinner_imageLoadMemCacheBytesThumbnail() {
		return spinner_imageLoadMemCacheBytesThumbnail;
	}
    private Spinner getSpinner_imageLoadMemCacheBytesView() {
		return spinner_imageLoadMemCacheBytesView;
	}
    private Spinner getSpinner_imageLoadBackgroundWorkMemory() {
		return spinner_imageLoadBackgroundWorkMemory;
	}
    private Spinner getSpinner_imageLoadMaxFileSizeBytes() {
		return spinner_imageLoadMaxFileSizeBytes;
	}
    private Spinner getSpinner_imageLoadMaxWidth() {
		return spinner_imageLoadMaxWidth;
	}
    private Spinner getSpinner_imageLoadMaxHeight() {
		return spinner_imageLoadMaxHeight;
	}
    private Spinner getSpinner_imageLoadPdfDpi() {
		return spinner_imageLoadPdfDpi;
	}
    private Text getText_imageLoadPdfFitZoomRatio() {
		return text_imageLoadPdfFitZoomRatio;
	}


	private Spinner getSpinner_viewWindowFitImageMaxLoadMagnification() {
		return spinner_viewWindowFitImageMaxLoadMagnification;
	}
}
