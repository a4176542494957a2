/*
 * Lets the user edit the image view window settings held in the Config returned by
 * ConfigDialog.getConfig(). createContents builds the widgets and stores them in the fields.
 * updateDialogFromData copies Config values into those widgets, and updateDataFromDialog writes
 * them back. Two ratios are stored as fractions but shown in spinners as whole percents, so both
 * copy methods convert with a factor of 100. validate checks only the four FloatText zoom fields,
 * and it reports the first error it finds through setErrorMessage.
 */
package cvj2.app.gui.dialogs.preference;

import cvj2.app.Config;
import cvj2.gui.swt.widgets.FloatText;
import cvj2.util.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * Each field is created in createContents and read through its private getter, so the getters
 * return null until createContents has run.
 */
public class ViewWindowPreferencePage extends CommonPreferencePage {
    /**
     * The four FloatText fields are the only inputs that validate inspects; the spinners and the
     * checkbox are not checked there.
     */
    private FloatText text_viewWindowZoomInRatio;
    private FloatText text_viewWindowZoomOutRatio;
    private FloatText text_viewWindowZoomInRatioMax;
    private FloatText text_viewWindowZoomOutRatioMin;
    /**
     * The two "ForwardLoad" spinners hold the maximum number of images to preload and the
     * cache-memory percent that preloading may fill.
     */
    private Spinner spinner_viewWindowForwardLoadNum;
    /**
     * Shown as a whole percent from 0 to 75 but stored in Config as a fraction from 0.0 to 0.75.
     */
    private Spinner spinner_viewWindowForwardLoadInCacheRatio;
    private Spinner spinner_viewWindowMoveCursorColumnDelay;
    private Spinner spinner_viewWindowMoveCursorRowDelay;
    private Spinner spinner_viewWindowScrollVisibleTime;
    private Spinner spinner_viewWindowFullscreenHideCursorTime;
    private Button check_viewWindowShowImageInfoDebugMessage;
    /**
     * Percent of the visible size to scroll per step; stored in Config divided by 100.
     */
    private Spinner spinner_viewWindowMoveRatio;

    public ViewWindowPreferencePage() {
        // The page title shown for this page in the preference dialog.
        setTitle("画像表示画面");
    }

    /**
     * Returns false and sets the page error message when a zoom field rejects its input, otherwise
     * clears the message and returns true.
     */
    @Override
    public boolean validate() {
        Log.start();

        // texts and names are parallel arrays, so index i in one must match index i in the other;
        // a field added to one array needs its display name at the same position in the other.
        FloatText[] texts = new FloatText[] {
                getText_viewWindowZoomInRatio(), getText_viewWindowZoomOutRatio(), getText_viewWindowZoomInRatioMax(), getText_viewWindowZoomOutRatioMin(), };
        String[] names = new String[] { "ズーム倍率 (拡大)", "ズーム倍率 (縮小)", "ズーム倍率制限 (拡大)", "ズーム倍率制限 (縮小)" };

        // Fields are checked in array order, and the loop returns at the first message, so only
        // one error is shown at a time even if several fields are invalid.
        for (int i = 0; i < texts.length; i++) {
            String msg = texts[i].getInputErrorMessage(names[i]);
            if (msg != null) {
                setErrorMessage(msg);
                return false;
            }
        }

        // Clearing the message here removes an error left by an earlier failed check once every
        // field passes.
        setErrorMessage(null);
        return true;
    }

    /**
     * Loads Config values into the widgets. Without forceUpdate it runs only on the first call, so
     * edits the user has made are not overwritten when the page is refreshed; forceUpdate reloads
     * from Config regardless.
     */
    @Override
    public void updateDialogFromData(boolean forceUpdate) {
        Log.start(forceUpdate);
        if (!forceUpdate && super.initialized) {
            return;
        }
        // The flag is set before the values are copied, so a later unforced call returns early
        // even though this call has just loaded the widgets.
        super.initialized = true;

        // The widgets must already exist, so createContents has to run before this method or the
        // getters return null.
        Config c = ConfigDialog.getConfig();
        getSpinner_viewWindowForwardLoadNum().setSelection(c.getViewWindowForwardLoadNum());
        // Config keeps this as a fraction and the spinner shows a percent, rounded so that a saved
        // 0.29 shows as 29 again. Values outside 0..75 are pulled into the spinner's range.
        getSpinner_viewWindowForwardLoadInCacheRatio().setSelection((int) Math.round(c.getViewWindowForwardLoadInCacheRatio() * 100));
        getSpinner_viewWindowMoveCursorColumnDelay().setSelection(c.getViewWindowMoveCursorColumnDelay());
        getSpinner_viewWindowMoveCursorRowDelay().setSelection(c.getViewWindowMoveCursorRowDelay());
        getText_viewWindowZoomInRatio().setValue(c.getViewWindowZoomInRatio());
        getText_viewWindowZoomOutRatio().setValue(c.getViewWindowZoomOutRatio());
        getText_viewWindowZoomInRatioMax().setValue(c.getViewWindowZoomInRatioMax());
        getText_viewWindowZoomOutRatioMin().setValue(c.getViewWindowZoomOutRatioMin());
        // Same percent conversion as the cache ratio: a stored 0.25 becomes 25. SWT clamps the
        // selection to the spinner's range of 1 to 100, so a stored 0.0 shows as 1.
        getSpinner_viewWindowMoveRatio().setSelection((int) Math.round(c.getViewWindowMoveRatio() * 100));
        getSpinner_viewWindowScrollVisibleTime().setSelection(c.getViewWindowScrollVisibleTime());
        getSpinner_viewWindowFullscreenHideCursorTime().setSelection(c.getViewWindowFullscreenHideCursorTime());
        getCheck_viewWindowShowImageInfoDebugMessage().setSelection(c.isViewWindowShowImageInfoDebugMessage());
    }

    /**
     * Copies every widget back into the shared Config with no validation of its own, so callers
     * are expected to have checked validate first.
     */
    @Override
    public void updateDataFromDialog() {
        Log.start();

        Config c = ConfigDialog.getConfig();
        c.setViewWindowForwardLoadNum(getSpinner_viewWindowForwardLoadNum().getSelection());
        // Dividing by 100.0 rather than 100 keeps this floating-point: a selection of 29 gives
        // 0.29, while integer division would give 0.
        c.setViewWindowForwardLoadInCacheRatio(getSpinner_viewWindowForwardLoadInCacheRatio().getSelection() / 100.0);
        c.setViewWindowMoveCursorColumnDelay(getSpinner_viewWindowMoveCursorColumnDelay().getSelection());
        c.setViewWindowMoveCursorRowDelay(getSpinner_viewWindowMoveCursorRowDelay().getSelection());
        // The zoom values are passed through as the FloatText reports them, with no change of
        // scale.
        c.setViewWindowZoomInRatio(getText_viewWindowZoomInRatio().getValue());
        c.setViewWindowZoomOutRatio(getText_viewWindowZoomOutRatio().getValue());
        c.setViewWindowZoomInRatioMax(getText_viewWindowZoomInRatioMax().getValue());
        c.setViewWindowZoomOutRatioMin(getText_viewWindowZoomOutRatioMin().getValue());
        // A selection of 1 to 100 becomes 0.01 to 1.0.
        c.setViewWindowMoveRatio(getSpinner_viewWindowMoveRatio().getSelection() / 100.0);
        c.setViewWindowScrollVisibleTime(getSpinner_viewWindowScrollVisibleTime().getSelection());
        c.setViewWindowFullscreenHideCursorTime(getSpinner_viewWindowFullscreenHideCursorTime().getSelection());
        c.setViewWindowShowImageInfoDebugMessage(getCheck_viewWindowShowImageInfoDebugMessage().getSelection());
    }

    /**
     * Builds a two-column grid with a caption in the left column and its controls in the right
     * column for each setting, and assigns every widget field as it goes.
     */
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Each caption must be followed directly by one control or group so that pairs stay
        // aligned across the two columns.
        composite.setLayout(new GridLayout(2, false));

        Label lblNewLabel = new Label(composite, SWT.NONE);
        // The & marks the following letter as the keyboard mnemonic for this caption; the other
        // captions use the same convention.
        lblNewLabel.setText("先読み画像(&L)");

        Group composite_1 = new Group(composite, SWT.NONE);
        GridLayout gl_composite_1 = new GridLayout(1, false);
        // Zero vertical spacing keeps the stacked rows inside each group close together.
        gl_composite_1.verticalSpacing = 0;
        composite_1.setLayout(gl_composite_1);

        Composite composite_2 = new Composite(composite_1, SWT.NONE);
        composite_2.setLayout(new GridLayout(2, false));

        Label lblNewLabel_1 = new Label(composite_2, SWT.NONE);
        lblNewLabel_1.setText("最大先読み数");

        spinner_viewWindowForwardLoadNum = new Spinner(composite_2, SWT.BORDER);
        // Upper bound of 16 preloaded images. The Spinner minimum stays at the SWT default of 0.
        spinner_viewWindowForwardLoadNum.setMaximum(16);

        Composite composite_3 = new Composite(composite_1, SWT.NONE);
        composite_3.setLayout(new GridLayout(3, false));

        Label lblNewLabel_2 = new Label(composite_3, SWT.NONE);
        lblNewLabel_2.setText("画像キャッシュメモリの最大");

        spinner_viewWindowForwardLoadInCacheRatio = new Spinner(composite_3, SWT.BORDER);
        // Caps the preload share of cache memory at 75 percent.
        spinner_viewWindowForwardLoadInCacheRatio.setMaximum(75);

        Label lblNewLabel_3 = new Label(composite_3, SWT.NONE);
        lblNewLabel_3.setText("％まで先読みする");

        Label lblNewLabel_4 = new Label(composite, SWT.NONE);
        // The embedded newline splits this caption over two lines in the left column.
        lblNewLabel_4.setText("画像表示タイミング制限(&T)\n(キーを押しつづけた場合の動作)");

        Group composite_4 = new Group(composite, SWT.NONE);
        GridLayout gl_composite_4 = new GridLayout(1, false);
        gl_composite_4.verticalSpacing = 0;
        composite_4.setLayout(gl_composite_4);

        Composite composite_5 = new Composite(composite_4, SWT.NONE);
        composite_5.setLayout(new GridLayout(3, false));

        Label lblNewLabel_5 = new Label(composite_5, SWT.NONE);
        lblNewLabel_5.setText("次/前の画像を表示するのに少なくとも");

        spinner_viewWindowMoveCursorColumnDelay = new Spinner(composite_5, SWT.BORDER);
        // Delays are in milliseconds from 0 to 10000, which matches the "ミリ秒" unit label beside
        // the spinner; the row delay below uses the same range.
        spinner_viewWindowMoveCursorColumnDelay.setMaximum(10000);

        Label lblNewLabel_6 = new Label(composite_5, SWT.NONE);
        lblNewLabel_6.setText("ミリ秒待つ");

        Composite composite_6 = new Composite(composite_4, SWT.NONE);
        composite_6.setLayout(new GridLayout(3, false));

        Label lblNewLabel_7 = new Label(composite_6, SWT.NONE);
        lblNewLabel_7.setText("次/前の行の画像を表示するのに少なくとも");

        spinner_viewWindowMoveCursorRowDelay = new Spinner(composite_6, SWT.BORDER);
        spinner_viewWindowMoveCursorRowDelay.setMaximum(10000);

        Label lblNewLabel_8 = new Label(composite_6, SWT.NONE);
        lblNewLabel_8.setText("ミリ秒待つ");

        Label lblNewLabel_9 = new Label(composite, SWT.NONE);
        lblNewLabel_9.setText("ズーム倍率(&Z)");

        Group composite_7 = new Group(composite, SWT.NONE);
        GridLayout gl_composite_7 = new GridLayout(1, false);
        gl_composite_7.verticalSpacing = 0;
        composite_7.setLayout(gl_composite_7);

        Composite composite_10 = new Composite(composite_7, SWT.NONE);
        composite_10.setLayout(new GridLayout(2, false));

        // Zoom-in step limited to between 1 and 10 through the FloatText bounds.
        text_viewWindowZoomInRatio = new FloatText(composite_10, SWT.BORDER);
        text_viewWindowZoomInRatio.setMaximum(10);
        text_viewWindowZoomInRatio.setMinimum(1);
        text_viewWindowZoomInRatio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label lblNewLabel_13 = new Label(composite_10, SWT.NONE);
        lblNewLabel_13.setText("倍ずつ拡大する");

        Composite composite_11 = new Composite(composite_7, SWT.NONE);
        composite_11.setLayout(new GridLayout(3, false));

        Label lblNewLabel_14 = new Label(composite_11, SWT.NONE);
        lblNewLabel_14.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        // The "1/ " prefix makes the zoom-out value read as a divisor, so an entry of 2 reads as
        // halving.
        lblNewLabel_14.setText("1/ ");

        text_viewWindowZoomOutRatio = new FloatText(composite_11, SWT.BORDER);
        text_viewWindowZoomOutRatio.setMinimum(1);
        text_viewWindowZoomOutRatio.setMaximum(10);
        text_viewWindowZoomOutRatio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label lblNewLabel_15 = new Label(composite_11, SWT.NONE);
        lblNewLabel_15.setText("倍ずつ縮小する");

        Label lblNewLabel_11 = new Label(composite, SWT.NONE);
        lblNewLabel_11.setText("ズーム倍率制限(&R)");

        Group composite_9 = new Group(composite, SWT.NONE);
        GridLayout gl_composite_9 = new GridLayout(1, false);
        gl_composite_9.verticalSpacing = 0;
        composite_9.setLayout(gl_composite_9);

        Composite composite_12 = new Composite(composite_9, SWT.NONE);
        composite_12.setLayout(new GridLayout(3, false));

        Label lblNewLabel_12 = new Label(composite_12, SWT.NONE);
        lblNewLabel_12.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblNewLabel_12.setText("拡大は");

        text_viewWindowZoomInRatioMax = new FloatText(composite_12, SWT.BORDER);
        text_viewWindowZoomInRatioMax.setMinimum(1);
        text_viewWindowZoomInRatioMax.setMaximum(100);
        text_viewWindowZoomInRatioMax.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label lblNewLabel_16 = new Label(composite_12, SWT.NONE);
        lblNewLabel_16.setText("倍まで");

        Composite composite_13 = new Composite(composite_9, SWT.NONE);
        composite_13.setLayout(new GridLayout(3, false));

        Label lblNewLabel_17 = new Label(composite_13, SWT.NONE);
        lblNewLabel_17.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblNewLabel_17.setText("縮小は");

        text_viewWindowZoomOutRatioMin = new FloatText(composite_13, SWT.BORDER);
        // Only a lower bound is set for the minimum zoom-out factor, and that bound keeps it above
        // zero.
        text_viewWindowZoomOutRatioMin.setMinimum(0.0001);
        text_viewWindowZoomOutRatioMin.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label lblNewLabel_18 = new Label(composite_13, SWT.NONE);
        lblNewLabel_18.setText("倍まで");

        Label lblNewLabel_10 = new Label(composite, SWT.NONE);
        lblNewLabel_10.setText("ズーム時のスクロール移動(&S)");

        Composite composite_8 = new Composite(composite, SWT.NONE);
        composite_8.setLayout(new GridLayout(3, false));

        Label lblNewLabel_19 = new Label(composite_8, SWT.NONE);
        lblNewLabel_19.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblNewLabel_19.setText("画面に表示されている大きさの");

        spinner_viewWindowMoveRatio = new Spinner(composite_8, SWT.BORDER);
        // Raising the minimum to 1 leaves a range of 1 to 100, because the SWT default maximum is
        // 100.
        spinner_viewWindowMoveRatio.setMinimum(1);

        Label lblNewLabel_20 = new Label(composite_8, SWT.NONE);
        lblNewLabel_20.setText("％づつ");

        Label lblNewLabel_21 = new Label(composite, SWT.NONE);
        lblNewLabel_21.setText("ズーム時のスクロールバー(&B)");

        Composite composite_14 = new Composite(composite, SWT.NONE);
        composite_14.setLayout(new GridLayout(2, false));

        spinner_viewWindowScrollVisibleTime = new Spinner(composite_14, SWT.BORDER);
        // Time in milliseconds, from 0 to 10000, before the scrollbar is hidden while zoomed; the
        // fullscreen cursor spinner below uses the same range.
        spinner_viewWindowScrollVisibleTime.setMaximum(10000);

        Label lblNewLabel_22 = new Label(composite_14, SWT.NONE);
        lblNewLabel_22.setText("ミリ秒経ったら消す");

        Label lblNewLabel_23 = new Label(composite, SWT.NONE);
        lblNewLabel_23.setText("フルスクリーン時のマウスカーソル(&M)");

        Composite composite_15 = new Composite(composite, SWT.NONE);
        composite_15.setLayout(new GridLayout(2, false));

        spinner_viewWindowFullscreenHideCursorTime = new Spinner(composite_15, SWT.BORDER);
        spinner_viewWindowFullscreenHideCursorTime.setMaximum(10000);

        Label label = new Label(composite_15, SWT.NONE);
        label.setText("ミリ秒経ったら消す");

        Label lblNewLabel_24 = new Label(composite, SWT.NONE);
        lblNewLabel_24.setText("画像情報表示(&I)");

        // The checkbox has no caption of its own, so it sits in the right column opposite the
        // "画像情報表示" label.
        check_viewWindowShowImageInfoDebugMessage = new Button(composite, SWT.CHECK);
        check_viewWindowShowImageInfoDebugMessage.setText("画像ロード時のデバッグメッセージも表示する");

        // The returned composite is the page's root control, and every widget above is nested
        // inside it.
        return composite;
    }

    /**
     * These private getters only return the fields, which stay null until createContents has run.
     */
    private Spinner getSpinner_viewWindowForwardLoadNum() {
        return spinner_viewWindowForwardLoadNum;
    }

    private Spinner getSpinner_viewWindowForwardLoadInCacheRatio() {
        return spinner_viewWindowForwardLoadInCacheRatio;
    }

    private Spinner getSpinner_viewWindowMoveCursorColumnDelay() {
        return spinner_viewWindowMoveCursorColumnDelay;
    }

    private Spinner getSpinner_viewWindowMoveCursorRowDelay() {
        return spinner_viewWindowMoveCursorRowDelay;
    }

    private FloatText getText_viewWindowZoomInRatio() {
        return text_viewWindowZoomInRatio;
    }

    private FloatText getText_viewWindowZoomOutRatio() {
        return text_viewWindowZoomOutRatio;
    }

    private FloatText getText_viewWindowZoomInRatioMax() {
        return text_viewWindowZoomInRatioMax;
    }

    private FloatText getText_viewWindowZoomOutRatioMin() {
        return text_viewWindowZoomOutRatioMin;
    }

    private Spinner getSpinner_viewWindowScrollVisibleTime() {
        return spinner_viewWindowScrollVisibleTime;
    }

    private Spinner getSpinner_viewWindowFullscreenHideCursorTime() {
        return spinner_viewWindowFullscreenHideCursorTime;
    }

    private Button getCheck_viewWindowShowImageInfoDebugMessage() {
        return check_viewWindowShowImageInfoDebugMessage;
    }

    private Spinner getSpinner_viewWindowMoveRatio() {
        return spinner_viewWindowMoveRatio;
    }
}
