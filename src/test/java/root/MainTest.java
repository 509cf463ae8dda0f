/*
 * Drives the Check and Patch buttons of a fresh Main on files built in a temporary directory, and
 * asserts on the status label and on the bytes written. Section builds a synthetic section. Write
 * places data at an offset in a file of a chosen length, and Press clicks a button and reads the
 * label. The tests walk the error messages in the order the buttons report them, then read back
 * patched values at fixed offsets.
 */
package root;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Check and Patch pressed in the window, on files made here.
 */
class MainTest {
	/**
	 * A bare section with the signature that GetPatchOff finds at 256, and three words at 1024 that
	 * bring the sum that Check computes to 617090278.
	 */
	static byte[] Section() {
		ByteBuffer B = ByteBuffer.allocate(4028800);
		B.position(256);
		for(int W : new int[] { 0x7C0802A6, 0x3C608000, 0x90010004, 0x9421FFF8, 0xA00330E4 }) B.putInt(W);
		int Sum = 0;
		// Bytes are signed and weighted by their place in a big-endian word. At index 2001, i % 4
		// is 1, so that byte is shifted by 16.
		for(int i = 0; i != B.capacity(); i++) Sum += B.get(i) << (24 - i % 4 * 8);
		// Words whose three low bytes stay under 0x80 add their plain value to the sum.
		int Diff = 617090278 - Sum;
		// The word at 1024 takes Diff with the top bit of each lower byte cleared. The cleared
		// bits are halved into the words at 1028 and 1032, whose sum restores them, so 0x80
		// becomes 0x40 + 0x40.
		B.putInt(1024, Diff & 0xFF7F7F7F).putInt(1028, (Diff & 0x808080) >>> 1).putInt(1032, (Diff & 0x808080) >>> 1);
		return B.array();
	}
	
	static File Write(File F, long Length, long Off, byte[] Data) throws IOException {
		try(RandomAccessFile R = new RandomAccessFile(F, "rw")) {
			// The length is set first so the file size does not depend on the data. Growing pads
			// with zeros, and shrinking truncates.
			R.setLength(Length);
			R.seek(Off);
			R.write(Data);
		}
		return F;
	}
	
	static String Press(Main M, JButton Btn) {
		// doClick runs the listeners before it returns, so the label already holds the result.
		Btn.doClick();
		return M.Drw.ErrorLabel.getText();
	}
	
	@Test
	void Check(@TempDir File Dir) throws Exception {
		Main M = new Main();
		JButton Btn = M.Drw.CheckButton;
		assertEquals("No original file selected", Press(M, Btn));
		M.SelectFile = Write(new File(Dir, "main.dol"), 1024, 0, new byte[0]);
		assertEquals("Invalid file", Press(M, Btn));
		byte[] S = Section();
		// The four extra zero bytes leave the sum unchanged, so only the size check can fail.
		Write(M.SelectFile, 4028804, 0, S);
		assertEquals("The selected file's size isn't correct", Press(M, Btn));
		Write(M.SelectFile, 4028800, 0, S);
		assertEquals("File Checksum is correct", Press(M, Btn));
		// The byte goes from 0 to 1, which adds 65536 to the sum.
		S[2001] = 1;
		Write(M.SelectFile, 4028800, 0, S);
		assertEquals("File Checksum is not correct", Press(M, Btn));
		// A fresh section is needed because S was altered above.
		M.SelectFile = Write(new File(Dir, "game.iso"), 1459978240, 32768, Section());
		assertEquals("File Checksum is correct", Press(M, Btn));
	}
	
	@Test
	void PatchSection(@TempDir File Dir) throws Exception {
		Main M = new Main();
		Drawer D = M.Drw;
		byte[] S = Section();
		M.SelectFile = Write(new File(Dir, "main.dol"), S.length, 0, S);
		// Given no extension, the output is expected at out.dol.
		M.TargetFile = new File(Dir, "out");
		D.ThreePMode.doClick();
		D.ColouredWolves.doClick();
		D.TrimmingDisable.doClick();
		D.CrossFocusEnable.doClick();
		D.HealthSlidder.setValue(3);
		D.FOVSlidder.setValue(15);
		D.DamageSlidder.setValue(25);
		D.InvField.setText("70000");
		// Colour entry i is expected as a short at 4006448 + 2i, and wolf entries follow the
		// twelve colour entries. Wolf entry 11 lands at +46, and the invalid "zz" in entry 4 still
		// yields 1280 at +8.
		D.ColorFields[1].setText("0x1234");
		D.ColorFields[4].setText("zz");
		D.WolfColorFields[11].setText("7");
		assertEquals("Patcher succeeded", Press(M, D.PatchButton));
		// Patching must leave the source file unchanged.
		assertArrayEquals(S, Files.readAllBytes(M.SelectFile.toPath()));
		File Out = new File(Dir, "out.dol");
		ByteBuffer T = ByteBuffer.wrap(Files.readAllBytes(Out.toPath()));
		assertEquals(S.length, T.capacity());
		assertEquals(3, T.get(4006497));
		assertEquals(0x1234, T.getShort(4006448 + 2));
		assertEquals(1280, T.getShort(4006448 + 8));
		assertEquals(7, T.getShort(4006448 + 46));
		assertEquals(0x482A0F5C, T.getInt(825668));
		assertEquals(0x4E800020, T.getInt(24832));
		assertEquals(0x801F0018, T.getInt(2501568));
		assertEquals(0x7C1F1800, T.getInt(451880));
		assertEquals(48, T.get(4006496));
		// 70000 does not fit in a short. The stored value is its low 16 bits: 70000 − 65536 =
		// 4464.
		assertEquals(4464, T.getShort(3722614));
		// Slider values 15 and 25 are expected as floats divided by ten.
		assertEquals(1.5f, T.getFloat(4006500));
		assertEquals(2.5f, T.getFloat(4006504));
		
		// The second run overwrites the same out.dol. A non-numeric InvField is expected to give
		// 30.
		D.TwoPMode.doClick();
		D.BlandWolves.doClick();
		D.PVPEnable.doClick();
		D.InvField.setText("x");
		assertEquals("Patcher succeeded", Press(M, D.PatchButton));
		T = ByteBuffer.wrap(Files.readAllBytes(Out.toPath()));
		assertEquals(2, T.get(4006497));
		assertEquals(0, T.getInt(825668));
		assertEquals(0, T.getInt(2501568));
		assertEquals(30, T.getShort(3722614));
	}
	
	@Test
	void PatchDiscImageInPlace(@TempDir File Dir) throws Exception {
		Main M = new Main();
		ByteBuffer B = ByteBuffer.allocate(65536 + 4028800);
		// The word at 0x440 is read back after patching to check that the image header is
		// rewritten too.
		B.putInt(0x440, 0x01800000);
		B.position(65536);
		B.put(Section());
		M.SelectFile = new File(Dir, "game.iso");
		Files.write(M.SelectFile.toPath(), B.array());
		// A distinct File object with the same path makes the patch happen in place. The directory
		// listing below confirms that no second file appears.
		M.TargetFile = new File(M.SelectFile.getPath());
		M.Drw.FourPMode.doClick();
		assertEquals("Patcher succeeded", Press(M, M.Drw.PatchButton));
		assertArrayEquals(new String[] { "game.iso" }, Dir.list());
		ByteBuffer T = ByteBuffer.wrap(Files.readAllBytes(M.SelectFile.toPath()));
		assertEquals(0x03000000, T.getInt(0x440));
		assertEquals(4, T.get(65536 + 4006497));
		assertEquals(0x801F0018, T.getInt(65536 + 2501568));
		// The FOV slider is untouched here, so it is expected at 1.
		assertEquals(1f, T.getFloat(65536 + 4006500));
	}
	
	@Test
	void PatchLabels(@TempDir File Dir) throws Exception {
		Main M = new Main();
		JButton Btn = M.Drw.PatchButton;
		assertEquals("No original file selected", Press(M, Btn));
		M.SelectFile = Write(new File(Dir, "main.dol"), 1024, 0, new byte[0]);
		assertEquals("No target file selected", Press(M, Btn));
		M.TargetFile = new File(Dir, "out.dol");
		assertEquals("Invalid file", Press(M, Btn));
		// The first 300 bytes still hold the signature at 256, so the file passes the validity
		// check and fails only on size.
		Write(M.SelectFile, 1024, 0, Arrays.copyOf(Section(), 300));
		assertEquals("File is too small to be patched", Press(M, Btn));
	}
}
