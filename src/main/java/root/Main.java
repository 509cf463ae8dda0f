/*
 * Runs the patcher. main builds the Drawer window and starts a 16 ms Swing timer that turns each
 * color field green or red depending on whether its text decodes as an integer. Check locates a
 * marker word sequence in the selected file, then compares the file length and a word checksum of
 * the region that starts at the returned offset. Patch reads that region into a buffer, applies
 * the IPS patch chosen by player count, copies the original to the target, and then writes the
 * buffer and the window's option values at fixed offsets from the region start. A single-permit
 * semaphore is held around both the timer's field scan and GetColors.
 */
package root;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

import javax.swing.JTextField;
import javax.swing.Timer;

public class Main implements ActionListener {
	Drawer Drw;
	File SelectFile, TargetFile;
	/**
	 * One permit, taken by the timer's field scan and by GetColors, so the two never read the
	 * fields at the same time.
	 */
	Semaphore ColorFieldLock = new Semaphore(1);
	String O = "Thou shalt love thy neighbour as thyself.";
	
	public static void main(String[] Args) {
		new Main();
	}
	
	Main() {
		Drw = new Drawer(this);
		// Timer events arrive on the Swing event thread every 16 ms and call actionPerformed
		// below.
		Timer Loop = new Timer(16, this);
		Loop.start();
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		Drw.Update();
		Drw.repaint();
		
		// Integer.decode accepts decimal, "0x" or "#" hex, and leading-zero octal, so "0x500" and
		// "1280" both turn green. An empty field or "0xZZ" throws and turns red.
		ColorFieldLock.acquireUninterruptibly();
		for(JTextField F : Drw.ColorFields) {
			try {
				Integer.decode(F.getText());
				F.setBackground(Color.GREEN);
			} catch(Exception E) {
				F.setBackground(Color.RED);
			}
		}
		for(JTextField F : Drw.WolfColorFields) {
			try {
				Integer.decode(F.getText());
				F.setBackground(Color.GREEN);
			} catch(Exception E) {
				F.setBackground(Color.RED);
			}
		}
		ColorFieldLock.release();
	}
	
	final static DataInputStream NewStream(String Path) {
		DataInputStream I;
		// Looks for the resource under /root/ first and falls back to the classpath root, so the
		// file can be packaged in either place.
		if(Main.class.getResource("/root/" + Path) == null) {
			I = new DataInputStream(Main.class.getClassLoader().getResourceAsStream(Path));
		} else I = new DataInputStream(Main.class.getResourceAsStream("/root/" + Path));
		return I;
	}
	
	/**
	 * Returns twelve values in field order. A field that doesn't decode takes the default at the
	 * same index; for example, an empty player field 4 gives 1280.
	 */
	int[] GetColors(JTextField[] Fields, int[] OriClr) {
		int[] Clr = new int[12];
		ColorFieldLock.acquireUninterruptibly();
		for(int i = 0; i != Clr.length; i++) {
			try {
				Clr[i] = Integer.decode(Fields[i].getText());
			} catch(Exception E) {
				Clr[i] = OriClr[i];
			}
		}
		ColorFieldLock.release();
		
		return Clr;
	}
	
	public void Check() {
		if(SelectFile == null) {
			Drw.ErrorLabel.setText("No original file selected");
			return;
		}
		DataInputStream I = null;

		try {
			// An offset of 0 means the marker sits at the very start, so the file is treated as
			// the region itself. Any other offset is treated as an image containing the region,
			// and the two cases expect different file lengths.
			int Off = GetPatchOff();
			if(Off == -1) {
				Drw.ErrorLabel.setText("Invalid file");
				return;
			}
			
			I = new DataInputStream(new FileInputStream(SelectFile));
			boolean Iso = (Off != 0);
			// This warning stays on screen, because the success message below is skipped in this
			// case; a bad checksum still replaces it.
			if(Iso && SelectFile.equals(TargetFile)) Drw.ErrorLabel.setText("Output file is the same as the input file");
			int L = (int) SelectFile.length();
			if(L != (Iso ? 1459978240 : 4028800)) {
				Drw.ErrorLabel.setText("The selected file's size isn't correct");
				I.close();
				return;
			}
			int Skipped = 0;
			// skip may pass fewer bytes than asked, so it is repeated until exactly Off bytes have
			// been passed.
			if(Iso) while(Skipped != Off) {
				Skipped += I.skip(Off - Skipped);
			}

			byte[] Transfer = new byte[4028800];
			I.read(Transfer);
			
			int CheckSum = 0;
			// Each 4-byte group adds its bytes shifted into word positions. The sum wraps on int
			// overflow and is compared with one fixed value.
			for(int i = 0; i != Transfer.length; i += 4) {
				CheckSum += Transfer[i] << 24;
				CheckSum += Transfer[i + 1] << 16;
				CheckSum += Transfer[i + 2] << 8;
				CheckSum += Transfer[i + 3];
			}
			if(CheckSum != 617090278) Drw.ErrorLabel.setText("File Checksum is not correct");
			else if(!(Iso && SelectFile.equals(TargetFile))) Drw.ErrorLabel.setText("File Checksum is correct");
		} catch(IOException E) {
			Drw.ErrorLabel.setText("IOException on file check");
		} catch(Exception E) {
			Drw.ErrorLabel.setText("Uncatched exception on file check");
		}
		
		if(I != null) try {I.close();} catch(Exception E) {}
	}
	
	// Searches for a known sequence of five words and returns the offset 272 bytes before it, or -1
	public int GetPatchOff() throws IOException {
		DataInputStream Stream = new DataInputStream(new FileInputStream(SelectFile));
		int L, Pos = -4;
		// The scan stops once eight or fewer bytes remain.
		while(Stream.available() > 8) {
			Pos += 4;
			L = Stream.readInt();
			if(L != 0x7C0802A6) continue;
			
			Pos += 4;
			L = Stream.readInt();
			if(L != 0x3C608000) continue;
			
			Pos += 4;
			L = Stream.readInt();
			if(L != 0x90010004) continue;
			
			Pos += 4;
			L = Stream.readInt();
			if(L != 0x9421FFF8) continue;
			
			Pos += 4;
			L = Stream.readInt();
			if(L == 0xA00330E4) {
				Stream.close();
				return Pos - 272;
			}
		}
		Stream.close();
		return -1;
	}

	/**
	 * Scans aligned words for one value and returns the offset of the word before it, or -1 if the
	 * value is not found. Patch adds 4 back, so its write lands on the matched word.
	 */
	public int GetBI2Off() throws IOException {
		DataInputStream Stream = new DataInputStream(new FileInputStream(SelectFile));
		int L, Pos = -4;
		
		while(true) {
			if(Stream.available() <= 8) {
				Stream.close();
				return -1;
			}
			Pos += 4;
			L = Stream.readInt();
			if(L == 0x01800000) {
				Stream.close();
				return Pos - 4;
			}
		}
	}
	
	public void Patch() {
		if(SelectFile == null) {
			Drw.ErrorLabel.setText("No original file selected");
			return;
		}
		if(TargetFile == null) {
			Drw.ErrorLabel.setText("No target file selected");
			return;
		}
		
		try {
			ByteBuffer WBuf = ByteBuffer.allocate(4028800);
			
			int Off = GetPatchOff();
			if(Off == -1) {
				Drw.ErrorLabel.setText("Invalid file");
				return;
			}
			
			DataInputStream I2 = new DataInputStream(new FileInputStream(SelectFile));
			if(I2.available() < 131840) {
				Drw.ErrorLabel.setText("File is too small to be patched");
				I2.close();
				return;
			}
			int Skipped = 0;
			// Uses the same repeated skip as Check to bring the stream to the region start, then
			// reads up to 4028800 bytes into WBuf.
			while(Skipped != Off) {
				Skipped += I2.skip(Off - Skipped);
			}
			I2.read(WBuf.array());
			I2.close();
			
			String PatchName = "";
			if(Drw.TwoPMode.isSelected()) PatchName = "2PPal.ips";
			else if(Drw.ThreePMode.isSelected()) PatchName = "3PPal.ips";
			else PatchName = "4PPal.ips";
			DataInputStream I1 = NewStream(PatchName);
			ByteBuffer B1 = ByteBuffer.allocate(I1.available());
			I1.read(B1.array());
			I1.close();
			// Skips the 5-byte IPS header. Each record then holds a 3-byte offset into WBuf
			// (relative to Off) and a 2-byte size, followed by either that many bytes or, when the
			// size is 0, a 2-byte run length and one byte to repeat. The loop stops once 3 or
			// fewer bytes remain, so a trailing 3-byte end marker is never read as a record.
			B1.position(5);
			
			byte[] Buf = new byte[3];
			while(B1.remaining() > 3) {
				B1.get(Buf);
				WBuf.position((Buf[0] & 0xFF) << 16 | (Buf[1] & 0xFF) << 8 | (Buf[2] & 0xFF));
				int i = B1.getShort();
				if(i == 0) {
					int Len = B1.getShort();
					byte Val = B1.get();
					
					for(; i != Len; i++) WBuf.put(Val);
				} else {
					byte[] Cont = new byte[i];
					B1.get(Cont);
					WBuf.put(Cont);
				}
			}
			
			File TargetF = TargetFile;
			// A target path with no dot gets the source's extension; for example, target "out" and
			// source "game.iso" give "out.iso".
			if(!TargetF.getAbsolutePath().contains(".")) TargetF = new File(TargetF + "." + SelectFile.getName().substring(SelectFile.getName().lastIndexOf('.') + 1));
			
			if(!TargetF.equals(SelectFile)) {
				if(!TargetF.exists()) TargetF.delete();
				TargetF.createNewFile();
				FileOutputStream Out = new FileOutputStream(TargetF);
			    FileInputStream In = new FileInputStream(SelectFile);
			    byte[] TrsBuf = new byte[512 * 1024];
			    // Copies the source in 512 KiB blocks and then one block for the remainder. For
			    // example, a 1,200,000-byte file gives two full blocks and a 151,424-byte tail.
			    for(int k = 0; k != (SelectFile.length() / (512 * 1024)); k++) {
			    	In.read(TrsBuf);
			    	Out.write(TrsBuf);
			    }
			    TrsBuf = new byte[(int) (SelectFile.length() % (512 * 1024))];
			    In.read(TrsBuf);
		    	Out.write(TrsBuf);
			    
			    In.close();
			    Out.close();
			}
			
			// Every write below is at Off plus a fixed offset, so the same offsets serve both the
			// image case and the region-only case.
			RandomAccessFile O = new RandomAccessFile(TargetF, "rw");
			
			if(Off != 0) {
				O.seek(GetBI2Off() + 4);
				O.writeInt(0x03000000);
				O.seek(Off);
			}
		    O.write(WBuf.array());
			
			if(Drw.ColouredWolves.isSelected()) {
				O.seek(Off + 825668);
				O.writeInt(0x482A0F5C);
			}
			
			int[] Colors = GetColors(Drw.ColorFields, Drw.PlayerColorTbl), WColors = GetColors(Drw.WolfColorFields, Drw.WolfColorTbl);
			// The 12 player shorts fill Off+4006448 through Off+4006471, and the 12 wolf shorts
			// follow at Off+4006472. writeShort keeps only the low 16 bits of each value.
			O.seek(Off + 4006448);
			for(int i = 0; i != Colors.length; i++) O.writeShort(Colors[i]);
			
			for(int i = 0; i != WColors.length; i++) O.writeShort(WColors[i]);
			if(Drw.TrimmingDisable.isSelected()) {
				O.seek(Off + 24832);
				O.writeInt(0x4E800020);
			}
			O.seek(Off + 4006496);
			// The slider's range of 1 to 4 becomes 16 to 64; for example, 3 writes 48.
			O.writeByte(Drw.HealthSlidder.getValue() * 16);
			// The word is written only when PVP is off; with PVP on, the bytes left by the patch
			// stay.
			if(!Drw.PVPEnable.isSelected()) {
				O.seek(Off + 2501568);
				O.writeInt(0x801F0018);
			}
			if(Drw.CrossFocusEnable.isSelected()) {
				O.seek(Off + 451880);
				O.writeInt(0x7C1F1800);
			} 
			short ImmuneVal = 30;
			try {
				// Long.decode accepts the same forms as the color fields, and shortValue keeps the
				// low 16 bits, so 70000 becomes 4464. Text that doesn't decode leaves 30.
				ImmuneVal = Long.decode(Drw.InvField.getText()).shortValue();
			} catch(Exception E) {}
			O.seek(Off + 3722614);
			O.writeShort(ImmuneVal);
			O.seek(Off + 4006500);
			// Two floats are written in a row, FOV at Off+4006500 and damage at Off+4006504, each
			// being the slider value divided by 10.
			O.writeFloat(((float) Drw.FOVSlidder.getValue()) / 10);
			O.writeFloat(((float) Drw.DamageSlidder.getValue()) / 10);
			O.close();
			Drw.ErrorLabel.setText("Patcher succeeded");
		} catch(IOException E) {
			E.printStackTrace();
			// On failure, the exception's message is shown in the window label.
			Drw.ErrorLabel.setText(E.getMessage());
		} catch(Exception E) {
			E.printStackTrace();
			Drw.ErrorLabel.setText(E.getMessage());
		}
	}
}
