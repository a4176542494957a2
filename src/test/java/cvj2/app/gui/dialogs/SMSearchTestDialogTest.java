/*
 * Opens the search-test dialog from the help command, types a mixed-script source text and a
 * romanized query into the one editable field, then collects every range drawn with a foreground
 * colour. The three adjacent matches and the latin word must all be marked, while the character
 * between them stays unmarked.
 */
package cvj2.app.gui.dialogs;

import static org.junit.Assert.assertEquals;

import cvj2.app.Config;
import cvj2.app.command.Command;
import cvj2.app.gui.window.main.AppRunner;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ヘルプ › 検索テスト: 入力に一致する箇所を強調する */
public class SMSearchTestDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void highlightsAdjacentMigemoHits() throws Throwable {
		File cfg = AppRunner.newConfigDir(tmp.newFolder("cfg"), Config.createDefault());
		final StringBuilder marked = new StringBuilder();
		AppRunner.run(cmd -> {
			AppRunner.closeDialogWhenShown("検索文字列判定テスト", dlg -> {
				StyledText source = AppRunner.find(dlg, StyledText.class);
				source.setText("ねこネコ猫とneko");
				AppRunner.findAll(dlg, Text.class).stream().filter(t -> (t.getStyle() & SWT.READ_ONLY) == 0).findFirst().get().setText("neko");
				for (StyleRange r : source.getStyleRanges()) {
					if (r.foreground != null) {
						// StyledText.getText takes an inclusive end offset, hence start plus
						// length minus one.
						marked.append(source.getText(r.start, r.start + r.length - 1));
					}
				}
			});
			cmd.execCmd(Command.HELP_SMSEARCH_TEST);
		}, "-p", cfg.getPath(), tmp.getRoot().getPath());
		assertEquals("ねこネコ猫neko", marked.toString());
	}
}
