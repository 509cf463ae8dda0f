/*
 * Builds and shows the patcher's window, a single panel that holds color fields, mode radios,
 * option check boxes, sliders, file buttons and a tutorial text area, each placed by absolute
 * position. The constructor runs the Setup methods and then wraps the panel in a fixed-size frame.
 * The widgets hold no patching logic: Main reads their state when Check or Patch runs, and the two
 * file buttons write the chosen files into Main's SelectFile and TargetFile. Reset buttons restore
 * one row of color fields from the same default tables that Main falls back to for fields that
 * don't decode.
 */
package root;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

public class Drawer extends JPanel {
	/**
	 * The panel and the frame share this size. Layout is null and the frame can't be resized, so
	 * every setBounds call below is in these pixel coordinates.
	 */
	static final int Width = 1200, Height = 600;
	
	private static final long serialVersionUID = 1L;
	
	Main M;
	JFrame Frm;
	
	TutorialText TutorialArea;
	JRadioButton TwoPMode = new JRadioButton("2 Players"), 
				 ThreePMode = new JRadioButton("3 Players"), 
				 FourPMode = new JRadioButton("4 Players");
	JRadioButton BlandWolves = new JRadioButton("Normal wolves"), 
				 ColouredWolves = new JRadioButton("Coloured wolves");	
	/**
	 * Each table has twelve fields: four players times red, green and blue, stored row by row so
	 * that index = player * 3 + channel.
	 */
	JTextField[] ColorFields = new JTextField[12], 
				 WolfColorFields = new JTextField[12];
	JTextField InvField = new JTextField("30");
	
	/**
	 * The arguments are orientation, minimum, maximum and starting value. FOV and damage are in
	 * tenths, so a value of 10 means 1.0.
	 */
	JSlider HealthSlidder = new JSlider(JSlider.HORIZONTAL, 1, 4, 2), FOVSlidder = new JSlider(JSlider.HORIZONTAL, 10, 20, 10), DamageSlidder = new JSlider(JSlider.HORIZONTAL, 0, 40, 10);
	
	JCheckBox TrimmingDisable = new JCheckBox("Disable focus bars"), PVPEnable = new JCheckBox("Enable PVP mode"), CrossFocusEnable = new JCheckBox("Player target");
	
	JButton SelectButton = new JButton("Original file"), TargetButton = new JButton("Target file"), CheckButton = new JButton("Check"), PatchButton = new JButton("Patch"),
			TutorialDolphin = new JButton("Dolphin setup"), TutorialExtract = new JButton("Extracting a game");
	
	/**
	 * Defaults for the twelve player fields, in the same index order. SetupFields shows them in
	 * hex, ResetButton restores them, and Main.GetColors falls back to them.
	 */
	int[] PlayerColorTbl = new int[]{0, 0, 0, 0, 1280, 1280, 1280, 0xFFF9, 0, 0xFFFA, 1280, 0};
	int[] WolfColorTbl = new int[]{0, 0, 0, 0xFFFD, 0xF4FF, 0xF4F4, 0xF500, 0, 0, 0, 1280, 0};
	
	JLabel ErrorLabel = new JLabel();
	
	/**
	 * Exp picks the original file and Exp2 picks the target; both start in C:/.
	 */
	JFileChooser Exp = new JFileChooser("C:/"), Exp2 = new JFileChooser("C:/");
	
	public Drawer(Main M) {
		this.M = M;
		
		// The manager is shared, so the zero initial delay and the ten-second dismiss apply to
		// every tooltip in the program.
		ToolTipManager TT = ToolTipManager.sharedInstance();
		TT.setInitialDelay(0);
		TT.setDismissDelay(10000);
		
		setSize(Width, Height);
		// With no layout manager, each component appears only where its own setBounds call puts
		// it.
		setLayout(null);
		setFocusable(true);
		
		SetupArea();
		SetupRadios();
		SetupButtons();
		SetupFields();
		SetupCheckBoxes();
		SetupSliders();
		
		Exp.setDragEnabled(true);
		Exp2.setDragEnabled(true);
		Exp.setFileFilter(Exp.getAcceptAllFileFilter());
		Exp2.setFileFilter(Exp2.getAcceptAllFileFilter());
		Exp.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		Exp2.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

		add(ErrorLabel);
		ErrorLabel.setBounds(10, 440, 580, 100);
		
		Frm = new JFrame("Twilight princess multiplayer patcher V0.0.3");
		// If the icon can't be loaded, the exception is ignored and the window still opens,
		// without the custom icon.
		try {
			Frm.setIconImage(ImageIO.read(Main.NewStream("Ico.jpg")));
		} catch(Exception E) {}
		Frm.add(this);
		Frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Frm.setSize(Width, Height);
		Frm.setResizable(false);
		Frm.setVisible(true);
	}
	
	void SetupArea() {
		TutorialArea = new TutorialText();
		TutorialArea.setBounds(600, 0, 600, 520);
		TutorialArea.setEditable(false);
		TutorialArea.setFont(getFont().deriveFont(16f));
		add(TutorialArea);
	}
	
	void SetupFields() {
		int C = 0;
		// Y takes 100, 120, 140 and 160 while X takes 20, 60 and 100, giving 4 rows × 3 columns =
		// 12 fields. C counts them in row order, matching the table index.
		for(int Y = 100; Y != 180; Y += 20) {
			for(int X = 20; X != 140; X += 40) {
				add(ColorFields[C] = new JTextField());
				ColorFields[C].setBounds(X, Y, 40, 20);
				// Players are numbered from 0 here, so the field at X=20, Y=100 gets the tooltip
				// "Player 0 red".
				ColorFields[C].setToolTipText("Player " + ((Y - 100) / 20) + " " + SetupFieldGChar(X));
				
				// toHexString gives lowercase digits with no padding, so 1280 shows as "0x500" and
				// 0xFFF9 shows as "0xfff9". Main's Integer.decode reads the "0x" form back.
				ColorFields[C].setText("0x" + Integer.toHexString(PlayerColorTbl[C]));
				
				add(WolfColorFields[C] = new JTextField());
				// Wolf fields use the same grid 100 pixels lower, so each wolf row sits below the
				// matching player row.
				WolfColorFields[C].setBounds(X, Y + 100, 40, 20);
				WolfColorFields[C].setToolTipText("Wolf " + ((Y - 100) / 20) + " " + SetupFieldGChar(X));
				WolfColorFields[C].setText("0x" + Integer.toHexString(WolfColorTbl[C]));
				C++;
			}
		}
		
		InvField.setBounds(420, 120, 50, 20);
		add(InvField);
		JLabel Temp = new JLabel("Invulnerability frames");
		Temp.setBounds(420, 100, 200, 20);
		add(Temp);
	}
	
	/**
	 * Maps a column's X to its channel name. The loop only passes 20, 60 or 100, so the " "
	 * fallback is not reached from there.
	 */
	String SetupFieldGChar(int X) {
		 switch(X) {
		 	case 20: return "red";
		 	case 60: return "green";
		 	case 100: return "blue";
		 }
		 return " ";
	}
	
	void SetupRadios() {
		// Only one button per group can be selected. Patch reads this group to choose which patch
		// file to load.
		ButtonGroup Gr = new ButtonGroup();
		Gr.add(TwoPMode);
		Gr.add(ThreePMode);
		Gr.add(FourPMode);
		
		TwoPMode.setBounds(420, 20, 100, 20);
		ThreePMode.setBounds(420, 40, 100, 20);
		FourPMode.setBounds(420, 60, 100, 20);
		
		add(TwoPMode);
		add(ThreePMode);
		add(FourPMode);
		
		TwoPMode.setSelected(true);
		
		// A new group for the wolf options, so choosing one doesn't clear the player-count
		// selection.
		Gr = new ButtonGroup();
		Gr.add(BlandWolves);
		Gr.add(ColouredWolves);
		
		BlandWolves.setToolTipText("All wolf link have the same colour");
		add(BlandWolves);
		ColouredWolves.setToolTipText("Each wolf link has a different colour (you probably are a furry)");
		add(ColouredWolves);
		
		BlandWolves.setBounds(120, 20, 120, 20);
		ColouredWolves.setBounds(120, 40, 120, 20);
		
		BlandWolves.setSelected(true);
	}
	
	void SetupButtons() {
		JButton Btn;
		int i = 0;

		// One pass per row, with y matching the field rows; i is the row number handed to both
		// ResetButtons of that row.
		for(int y = 100; y != 180; y += 20) {
		    Btn = new ResetButton(i, ColorFields, PlayerColorTbl);
			add(Btn);
			Btn.setBounds(140, y, 98, 20);
		    Btn = new ResetButton(i, WolfColorFields, WolfColorTbl);
			add(Btn);
			Btn.setBounds(140, y + 100, 98, 20);
			
			i++;
		}

		// The six action buttons form a row along the bottom, 150 pixels each, starting at x 0,
		// 150, 300, 450, 600 and 750.
		final int W = 150, Y = 521;
		SelectButton.setBounds(0, Y, W, 40);
		SelectButton.setToolTipText("Picks the file you want to patch");
		SelectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// A save dialog lets a name be typed as well as picked. Only an approved choice
				// updates Main's SelectFile and the button label.
				if(Exp.showSaveDialog(Frm) == JFileChooser.APPROVE_OPTION) {
					M.SelectFile = Exp.getSelectedFile();
					SelectButton.setText(M.SelectFile.getName());
				}
			}
		});
		add(SelectButton);
		TargetButton.setBounds(W, Y, W, 40);
		TargetButton.setToolTipText("Picks where the patched file will be");
		TargetButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				if(Exp2.showSaveDialog(Frm) == JFileChooser.APPROVE_OPTION) {
					M.TargetFile = Exp2.getSelectedFile();
					TargetButton.setText(M.TargetFile.getName());
				}
			}
		});
		add(TargetButton);
		CheckButton.setBounds(W * 2, Y, W, 40);
		CheckButton.setToolTipText("Confirms if the file you want to patch has a correct checksum");
		CheckButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				M.Check();
			}
		});
		add(CheckButton);
		PatchButton.setToolTipText("Applies the patch on the selected file");
		PatchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				M.Patch();
			}
		});
		PatchButton.setBounds(W * 3, Y, W, 40);
		add(PatchButton);
		
		// The two tutorial buttons pass 0 and 1 respectively to SetType on the same text area.
		TutorialDolphin.setBounds(W * 4, Y, W, 40);
		TutorialDolphin.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				TutorialArea.SetType(0);
			}
		});
		add(TutorialDolphin);
		TutorialExtract.setBounds(W * 5, Y, W, 40);
		TutorialExtract.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				TutorialArea.SetType(1);
			}
		});
		add(TutorialExtract);
	}
	
	/**
	 * Reset button for one row of three fields. A click writes the defaults back for indices
	 * Index*3 to Index*3+2; for example, Index 2 restores fields 6, 7 and 8.
	 */
	static class ResetButton extends JButton {
		private static final long serialVersionUID = 1L;
		int Index;
		JTextField[] TextFields;
		/**
		 * This is the same array the fields were first filled from, so the reset text matches the
		 * starting text.
		 */
		int[] OriColors;
		ResetButton(int index, JTextField[] fields, int[] colors) {
			super("Reset");
			this.Index = index;
			this.TextFields = fields;
			this.OriColors = colors;
			
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int S = Index * 3;
					for(int i = S; i != S + 3; i++) {
						TextFields[i].setText("0x" + Integer.toHexString(OriColors[i]));
					}
				}
			});
		}
	}
	/**
	 * The check box states are read only by Main.Patch; nothing in this class reacts to them.
	 */
	public void SetupCheckBoxes() {
		TrimmingDisable.setBounds(260, 20, 160, 20);
		add(TrimmingDisable);
		PVPEnable.setBounds(260, 40, 160, 20);
		add(PVPEnable);
		CrossFocusEnable.setBounds(260, 60, 160, 20);
		CrossFocusEnable.setToolTipText("Adds for the players the ability to target each other");
		add(CrossFocusEnable);
	}
	
	public void SetupSliders() {
		HealthSlidder.setPaintTrack(true);
		HealthSlidder.setPaintTicks(true);
		HealthSlidder.setPaintLabels(true);
		HealthSlidder.setMajorTickSpacing(1);
		HealthSlidder.setMinorTickSpacing(1);
		HealthSlidder.setBounds(280, 120, 100, 40);
		
		JLabel Temp = new JLabel("Enemy health multiplier");
		Temp.setBounds(264, 95, 200, 20);
		add(Temp);
		add(HealthSlidder);
		
		FOVSlidder.setPaintTrack(true);
		FOVSlidder.setPaintTicks(true);
		// The range is 10 to 20, with major ticks every 10 and minor ticks every 2. No labels are
		// painted, so the label below shows the value instead.
		FOVSlidder.setMajorTickSpacing(10);
		FOVSlidder.setMinorTickSpacing(2);
		FOVSlidder.setBounds(280, 200, 100, 40);
		
		// The label sets its own text on every paint from the current slider value; for example,
		// 15 shows "FOV multiplier 1.5". Main's 16 ms timer repaints the panel, which keeps the
		// text current while the slider is dragged.
		Temp = new JLabel() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paint(Graphics Graph) {
				setText("FOV multiplier " + (((float) FOVSlidder.getValue()) / 10));
				super.paint(Graph);
			}
		};
		Temp.setBounds(264, 175, 300, 20);
		add(Temp);
		add(FOVSlidder);
		
		DamageSlidder.setPaintTrack(true);
		DamageSlidder.setPaintTicks(true);
		DamageSlidder.setMajorTickSpacing(10);
		DamageSlidder.setMinorTickSpacing(2);
		// Twice as wide as the FOV slider, for the range 0 to 40, which becomes 0.0 to 4.0 once
		// divided by 10 here and in Patch.
		DamageSlidder.setBounds(280, 260, 200, 40);

		Temp = new JLabel() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paint(Graphics Graph) {
				setText("Taken damages multiplier " + (((float) DamageSlidder.getValue()) / 10));
				super.paint(Graph);
			}
		};
		Temp.setBounds(264, 240, 400, 20);
		add(Temp);
		add(DamageSlidder);
	}
	
	/**
	 * Main's timer calls this on every tick, just before repaint.
	 */
	public void Update() {}
}
