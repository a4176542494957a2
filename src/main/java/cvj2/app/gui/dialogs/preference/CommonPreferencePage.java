package cvj2.app.gui.dialogs.preference;

import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.graphics.Point;

/**
 * 共通設定ページ
 */
public abstract class CommonPreferencePage extends PreferencePage {

	/** このページを含む {@link PreferenceNode} */
	private PreferenceNode node;

	/** 初期化済みフラグ */
	protected boolean initialized = false;

	/**
	 * {@link PreferenceNode}を取得します。
	 * @return {@link PreferenceNode}
	 */
	public PreferenceNode getNode() {
		return node;
	}
	/**
	 * {@link PreferenceNode}を設定します。
	 * @param node {@link PreferenceNode}
	 */
	public void setNode(PreferenceNode node) {
		this.node = node;
	}

	@Override
	protected Point doComputeSize() {
		// The labels are set before super computes the size, so the result fits these texts.
		getApplyButton().setText("適用");
		getDefaultsButton().setText("デフォルト");
		return super.doComputeSize();
	}

	/**
	 * 設定値のチェックを行います。
	 *
	 * @return 成功ならtrue
	 */
	public abstract boolean validate();

	/**
	 * ダイアログを表示する際、等で設定値を画面へ反映させます。
	 *
	 * @param forceUpdate 初期化済みでも強制的に再更新する場合、true
	 */
	public abstract void updateDialogFromData(boolean forceUpdate);

	/**
	 * 現在の画面値を設定値にセットします。
	 */
	public abstract void updateDataFromDialog();

	@Override
	/** 「適用」ボタン押下時 */
	protected void performApply() {
		// Goes through the dialog, so every created page is validated and saved, not only this
		// one.
		ConfigDialog.dlg.updateDataFromDialog();
	}

	@Override
	/** 「デフォルト」ボタン押下時 */
	protected void performDefaults() {
		// Resets all created pages from a fresh default config, not just the current page.
		ConfigDialog.dlg.updateDialogFromData(true);
	}
}
