/*
 * A text area that shows one of two step-by-step instruction texts and paints pictures and black
 * outline boxes at fixed pixel positions over it. A static block loads every picture once, when
 * the class is first used. SetType picks the text, and paint uses the same index to pick which
 * pictures and outlines to draw on top.
 */
package root;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JTextArea;

public class TutorialText extends JTextArea
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each name gets ".png" appended when it is loaded, and its position here is the index used by
	 * ImageProps, Images and ImageIdxs.
	 */
	final static String [] ImageNames = new String [] { "Pic0", "Pic1", "Pic2", "Pic3", "Pic4", "Pic5", "Pic6" };
	// x, y, width, height of each image
	final static int [][] ImageProps = new int [][] { { 0, 70, 300, 55 }, { 300, 70, 300, 55, }, { 0, 190, 583, 55 }, { 0, 317, 583, 110}, { 0, 70, 230, 30}, { 0, 155, 600, 40 }, { 0, 260, 200, 90}};
	// x, y, width, height of each outline, per tutorial type
	final static int [][][] Outlines = new int [][][] { { { 0, 70, 583, 55 }, { 0, 190, 583, 55 }, { 0, 317, 583, 110 } }, { { 0, 70, 230, 30}, { 0, 155, 600, 40 }, { 0, 260, 200, 90 } } };
	// Indices into ImageNames shown for each tutorial type
	final static int [][] ImageIdxs = new int [][] { { 0, 1, 2, 3 }, { 4, 5, 6} };
	/**
	 * Shared by all instances and filled by the static block below.
	 */
	static BufferedImage [] Images = new BufferedImage [ImageNames.length];

	/**
	 * Indexed by Type, so 0 gives Text1 and 1 gives Text2. The static strings are set before any
	 * instance exists, so using them above their declarations works.
	 */
	final String [] TextList = { Text1, Text2 };

	int Type;

	/**
	 * The runs of blank lines leave vertical room where the pictures are painted.
	 */
	final static String Text1 = System.lineSeparator() + "Open your dolphin and click on the config button," + System.lineSeparator() + "click on the advanced tab." + System.lineSeparator() + System.lineSeparator() + System.lineSeparator() + System.lineSeparator() + System.lineSeparator() + "Check the " + '"' + "Enable Emulated CPU Clock Override" + '"' + " checkbox and " + System.lineSeparator() + "Move the slider to set it to 400% (if the option isn't here, update your dolphin version)." + System.lineSeparator() + System.lineSeparator() + System.lineSeparator() + System.lineSeparator() + System.lineSeparator() + "Check the " + '"' + "Enable Emulated Memory Size Override" + '"' + " checkbox and " + System.lineSeparator() + "Move the first slider to 64 MB (do not touch the second slider).";
	final static String Text2 = System.lineSeparator() + "Open your dolphin and right click on your game icon in the game list," + System.lineSeparator() + "Click on the propreties button." + System.lineSeparator() + System.lineSeparator() + System.lineSeparator() + System.lineSeparator() + "Click on the " + '"' + "FileSystem" + '"' + " button in the menu list." + System.lineSeparator() + System.lineSeparator() + System.lineSeparator() + System.lineSeparator() + "Right click on the disc icon and click on the " + '"' + " Extract Enrire Disc..." + '"' + " button, " + System.lineSeparator() + "Select in which folder you want the extracted game to belong." + System.lineSeparator() + System.lineSeparator() + System.lineSeparator() + System.lineSeparator() + System.lineSeparator() + System.lineSeparator() + "You can now launch your extracted game by running the main.dol file " + System.lineSeparator() + "Located in the sys folder of your extracted game.";

	static
	{
		int i = 0;

		try
		{
			// Any failure to open or read a picture prints the trace and ends the process with
			// status -1.
			while(i != Images.length)
			{
				InputStream Stream = Main.NewStream(ImageNames[i] + ".png");

				Images[i] = ImageIO.read(Stream);
				Stream.close();
				++i;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.exit(-1);
		}
	}

	public TutorialText()
	{
		// Starts on type 1, the second text.
		SetType(1);
	}

	public void SetType(int Type)
	{
		this.Type = Type;
		setText(TextList[Type]);
	}

	@Override
	public void paint(Graphics g)
	{
		// The text is painted first so the pictures and outlines land on top of it.
		super.paint(g);

		for(int Idx : ImageIdxs[Type])
		{
			int [] Prop = ImageProps[Idx];
			// Each picture is scaled to its box; for example, Pic2 is drawn at (0,190), stretched
			// to 583 by 55.
			g.drawImage(Images[Idx], Prop[0], Prop[1], Prop[2], Prop[3], null);
		}

		g.setColor(Color.BLACK);
		// For type 0 the first outline spans 583 wide, framing Pic0 and Pic1 as one box.
		for(int i = 0; i != Outlines[Type].length; ++i)
		{
			int [] Prop = Outlines[Type][i];
			g.drawRect(Prop[0], Prop[1], Prop[2], Prop[3]);
		}
	}
}
