/*
 * Builds a Main and drives the Drawer window it shows, through its Swing controls, then asserts on
 * what the window displays. Some updates arrive later from the running timer. Await polls for
 * those and returns either way, so every wait is followed by its own assertion. Choose presses a
 * file button from the test thread while the dialog it opens is answered on the event thread.
 */
package root;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window that Main builds, driven through its own controls while its timer runs.
 */
class DrawerTest {
	/**
	 * Checks the condition every 10 ms for at most 10 seconds, and returns quietly on timeout.
	 */
	static void Await(BooleanSupplier Cond) throws InterruptedException {
		for(long End = System.currentTimeMillis() + 10000; !Cond.getAsBoolean() && System.currentTimeMillis() < End;) Thread.sleep(10);
	}
	
	/**
	 * Looks only at the Drawer's direct children, not at labels inside nested containers.
	 */
	static boolean HasLabel(Drawer D, String Text) {
		for(Component C : D.getComponents()) {
			if(C instanceof JLabel && Text.equals(((JLabel) C).getText())) return true;
		}
		return false;
	}
	
	static String[] Texts(JTextField[] Fields) {
		String[] T = new String[Fields.length];
		for(int i = 0; i != T.length; i++) T[i] = Fields[i].getText();
		return T;
	}
	
	@Test
	void Start() throws Exception {
		Drawer D = new Main().Drw;
		assertTrue(D.Frm.isVisible() && D.isShowing());
		assertEquals(new Dimension(1200, 600), D.Frm.getSize());
		assertNotNull(D.Frm.getIconImage());
		assertEquals(TutorialText.Text2, D.TutorialArea.getText());
		// The test expects slider value 15 to be shown as multiplier 1.5.
		D.FOVSlidder.setValue(15);
		Await(() -> HasLabel(D, "FOV multiplier 1.5"));
		assertTrue(HasLabel(D, "FOV multiplier 1.5"));
	}
	
	@Test
	void ColourCheck() throws Exception {
		Drawer D = new Main().Drw;
		JTextField[] F = { D.ColorFields[0], D.ColorFields[1], D.WolfColorFields[5], D.WolfColorFields[6] };
		// The first and third texts are valid hex and the other two are not. The expected colours
		// are green for the valid ones and red for the rest.
		String[] T = { "0x1F", "zz", "0x1F", "" };
		// The backgrounds are reset to WHITE so that Await can tell when something has recoloured
		// all four fields. Setting them on the event thread keeps the timer from seeing a half-set
		// state.
		SwingUtilities.invokeAndWait(() -> {
			for(int i = 0; i != F.length; i++) {
				F[i].setText(T[i]);
				F[i].setBackground(Color.WHITE);
			}
		});
		// Reference comparison works because each background was set to the Color.WHITE constant
		// itself.
		Await(() -> F[0].getBackground() != Color.WHITE && F[1].getBackground() != Color.WHITE && F[2].getBackground() != Color.WHITE && F[3].getBackground() != Color.WHITE);
		assertArrayEquals(new Color[] { Color.GREEN, Color.RED, Color.GREEN, Color.RED }, new Color[] { F[0].getBackground(), F[1].getBackground(), F[2].getBackground(), F[3].getBackground() });
	}
	
	@Test
	void ResetRow() {
		Drawer D = new Main().Drw;
		// Filling every entry with "1" makes any entry that a reset touches stand out.
		for(int i = 0; i != 12; i++) {
			D.ColorFields[i].setText("1");
			D.WolfColorFields[i].setText("1");
		}
		for(Component C : D.getComponents()) {
			if(!(C instanceof Drawer.ResetButton)) continue;
			Drawer.ResetButton B = (Drawer.ResetButton) C;
			// && binds tighter than ||. Only row 2 of ColorFields and row 1 of WolfColorFields are
			// clicked, and the arrays are matched by identity.
			if(B.Index == 2 && B.TextFields == D.ColorFields || B.Index == 1 && B.TextFields == D.WolfColorFields) B.doClick();
		}
		// Each row covers three entries starting at Index × 3. Index 2 resets entries 6 to 8, and
		// Index 1 resets entries 3 to 5.
		assertArrayEquals(new String[] { "1", "1", "1", "1", "1", "1", "0x500", "0xfff9", "0x0", "1", "1", "1" }, Texts(D.ColorFields));
		assertArrayEquals(new String[] { "1", "1", "1", "0xfffd", "0xf4ff", "0xf4f4", "1", "1", "1", "1", "1", "1" }, Texts(D.WolfColorFields));
	}
	
	@Test
	void Tutorials() {
		Drawer D = new Main().Drw;
		D.TutorialDolphin.doClick();
		assertEquals(0, D.TutorialArea.Type);
		assertEquals(TutorialText.Text1, D.TutorialArea.getText());
		D.TutorialExtract.doClick();
		assertEquals(1, D.TutorialArea.Type);
		assertEquals(TutorialText.Text2, D.TutorialArea.getText());
	}
	
	/**
	 * Presses the button, waits for its dialog, types the path and approves or cancels.
	 */
	static void Choose(JButton Btn, JFileChooser Dlg, File F, boolean Approve) throws Exception {
		// The click is queued, not waited on, because the dialog it opens stays up until this
		// method closes it.
		SwingUtilities.invokeLater(Btn::doClick);
		Await(Dlg::isShowing);
		assertTrue(Dlg.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			Dlg.setSelectedFile(F);
			if(Approve) Dlg.approveSelection();
			else Dlg.cancelSelection();
		});
		// An empty task flushes the queue, so the button's handler has finished before the caller
		// asserts.
		SwingUtilities.invokeAndWait(() -> {});
	}
	
	@Test
	void ChooseFiles(@TempDir File Dir) throws Exception {
		Main M = new Main();
		File A = new File(Dir, "a.dol"), B = new File(Dir, "b.iso");
		Choose(M.Drw.SelectButton, M.Drw.Exp, A, true);
		// Cancelling must leave the earlier selection A in place.
		Choose(M.Drw.SelectButton, M.Drw.Exp, B, false);
		Choose(M.Drw.TargetButton, M.Drw.Exp2, B, true);
		assertEquals(A, M.SelectFile);
		assertEquals("a.dol", M.Drw.SelectButton.getText());
		assertEquals(B, M.TargetFile);
		assertEquals("b.iso", M.Drw.TargetButton.getText());
	}
}
