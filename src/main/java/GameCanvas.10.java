import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements GameCallback
{
  private static byte[] sequenceTable =
  {
    3, 3, 1, 3, 2, 0, 2, 3, 1, 2, 2, 2, 1, 2, 1, 2, 3, 2, 3, 3, 1, 1, 1, 0, 2, 1, 1, 3, 2, 0,
    3, 2, 1, 3, 2, 2, 1, 2, 2, 2
  };
  private GameMidlet host;
  private GameResources platform;
  private TextRenderer textRenderer;
  private EffectManager effects;
  private Image[] backgroundImages;
  private Image[] tileImages;
  private Image[] iconImages;
  private Image[] backgroundImages2;
  private Image backgroundImage;
  private String[] labels;
  private String[][] bootFrames;
  private String[] menuItems;
  private boolean active;
  private byte level = 5;
  private boolean exitRequested;
  private byte charLevel;
  private int counter2 = 0;
  private byte timeUntilNextIcon;
  private byte currentPage;
  private static Random random = new Random();
  /**
   * These arrays are static, so every canvas instance shares them and they outlive any one of
   * them. flagBits holds 64 flags in one long.
   */
  private static byte[] gameFlags = new byte[48];
  private static int[] scores = new int[22];
  private static long[] flagBits = new long[1];
  private int bannerWidth;

  private boolean drawFallbackText(Graphics graphics)
  {
    // Acts only when the canvas reports zero width. Returning true tells the caller the frame has
    // been drawn.
    if (getWidth() == 0)
    {
      graphics.setClip(0, 0, 0, 0);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 0, 0);
      graphics.setColor(16777215);
      int lineWidth = textRenderer.wrapCount(bootFrames[currentPage][6], getWidth() - 20, 2);
      // The y offset centres the wrapped block on a zero-height area. Three lines of height 12
      // give (0 - (3 * 12 + 4)) / 2 = -20.
      textRenderer.drawText(graphics, bootFrames[currentPage][6], 10, (0 - (lineWidth * textRenderer.lineHeight(2) + 4)) / 2, getWidth() - 20, 1, 2, textRenderer.lineHeight(2) + 4, false);
      return true;
    }
    return false;
  }

  private void initScroller()
  {
    // The seven-entry arrays below cover animation indices 0 to 6, the range moveCursor passes on.
    effects = new DefaultEffectManager(1, 7, 5);
    byte[] frameOrder =
    {
      0, 0, 0, 0, 0, 0, 0
    };
    byte[] frameStarts =
    {
      0, 0, 0, 0, 0, 0, 0
    };
    byte[] transitions =
    {
      0, 1, 2, 3, 4, 5, 6
    };
    byte[] directions =
    {
      -1, -1, -1, -1, 1, 1, 1
    };
    byte[] durations =
    {
      100, 100, 100, 100, 100, 100, 100
    };
    effects.setFrames(frameOrder, transitions, frameStarts, directions);
    effects.setDurations(durations);
    // The speed is cast to a byte, so level must stay at 12 or below. Level 13 gives 130, which
    // wraps to -126. The default level of 5 gives 50.
    effects.setSpeed((byte)(level * 10));
  }

  private void moveCursor(int index, int flags)
  {
    // Index 2 and anything outside 0..6 are ignored, and nothing happens while active is false.
    // Flag bit 1 stops all animations first. Bit 4 plays the index instead of only setting it.
    if (index < 0)
      return;
    if (index == 2)
      return;
    if (index > 6)
      return;

    if (active)
    {
      if ((flags & 1) != 0)
        effects.stopAll();
      if ((flags & 4) != 0)
        effects.playAnimation((byte)index);
      else
        effects.setAnimation((byte)index);
    }
  }

  public void stopAnimation()
  {
    // effects stays null until initScroller runs, so this may be called before then.
    if (effects != null)
      effects.stopAll();
  }

  /**
   * Writes the wrapped lines from pos onward and returns the next free index. There is no bound
   * check, so every page must fit the 200-entry buffers of its callers. Width is 143 when wide and
   * 162 otherwise.
   */
  private int addWrappedText(String[] lines, String text, int pos, int x, boolean wide)
  {
    String[] wrapped = textRenderer.wrap(text, wide ? 143 : 162, 0 + x, 128);
    for (int i = 0; i < wrapped.length; pos++)
    {
      lines[pos] = wrapped[i];
      i++;
    }
    return pos;
  }

  private void buildAboutText()
  {
    String[] lines = new String[200];
    int count = 0;
    lines[count++] = "CCCff9a49";
    lines[count++] = "FFF3";
    lines[count++] = "AAA1";
    // getAppProperty returns null for an absent attribute, so MIDlet-Name must be declared or
    // toUpperCase throws.
    int pos1 = addWrappedText(lines, ((MIDlet)host).getAppProperty("MIDlet-Name").toUpperCase(), count, 2, true);
    lines[pos1++] = " ";
    lines[pos1++] = "CCCffef4a";
    lines[pos1++] = "FFF2";
    lines[pos1++] = "AAA4";
    lines[pos1++] = labels[74] + " " + ((MIDlet)host).getAppProperty("MIDlet-Version");
    lines[pos1++] = " ";
    int pos2 = addWrappedText(lines, labels[78], pos1, 2, true);
    int pos3 = addWrappedText(lines, labels[79], pos2, 2, true);
    lines[pos3++] = " ";
    int pos4 = addWrappedText(lines, labels[75], pos3, 2, true);
    lines[pos4++] = " ";
    lines[pos4++] = labels[76];
    lines[pos4++] = "SSS" + labels[77];
    menuItems = new String[pos4];
    System.arraycopy(lines, 0, menuItems, 0, pos4);
  }

  private void buildHelpText()
  {
    String[] lines = new String[200];
    int count = 0;
    // counter2 picks page 0 to 4. Any other value leaves count at 0, and menuItems becomes an
    // empty array.
    switch (counter2)
    {
      default:
        break;
      case 0:
        lines[count++] = "CCCff9a49";
        lines[count++] = "FFF3";
        lines[count++] = "AAA4";
        lines[count++] = "TTT15";
        lines[count++] = "III00";
        int pos1 = addWrappedText(lines, labels[85], count, 3, true);
        lines[pos1++] = "";
        lines[pos1++] = "CCCffef4a";
        lines[pos1++] = "FFF2";
        lines[pos1++] = "TTT00";
        int pos2 = addWrappedText(lines, labels[100] + "\n" + labels[101] + "\n" + labels[102], pos1, 2, false);
        lines[pos2++] = "";
        lines[pos2++] = "CCCff9a49";
        lines[pos2++] = "FFF3";
        lines[pos2++] = "AAA4";
        lines[pos2++] = "TTT15";
        lines[pos2++] = "III01";
        int pos3 = addWrappedText(lines, labels[86], pos2, 3, true);
        lines[pos3++] = "";
        lines[pos3++] = "CCCffef4a";
        lines[pos3++] = "FFF2";
        lines[pos3++] = "TTT00";
        count = addWrappedText(lines, labels[103] + "\n" + labels[104], pos3, 2, false);
        break;
      case 1:
        lines[count++] = "CCCff9a49";
        lines[count++] = "FFF3";
        lines[count++] = "AAA4";
        int pos4 = addWrappedText(lines, labels[87], count, 3, true);
        lines[pos4++] = "";
        lines[pos4++] = "CCCffef4a";
        lines[pos4++] = "FFF2";
        int pos5 = addWrappedText(lines, labels[105], pos4, 2, false);
        lines[pos5++] = "";
        lines[pos5++] = "CCCff9a49";
        lines[pos5++] = "FFF3";
        lines[pos5++] = "AAA4";
        int pos6 = addWrappedText(lines, labels[88], pos5, 3, true);
        lines[pos6++] = "";
        lines[pos6++] = "CCCffef4a";
        lines[pos6++] = "FFF2";
        count = addWrappedText(lines, labels[106] + "\n" + labels[107], pos6, 2, false);
        break;
      case 2:
        lines[count++] = "CCCff9a49";
        lines[count++] = "FFF3";
        lines[count++] = "AAA1";
        int pos7 = addWrappedText(lines, labels[129], count, 3, true);
        lines[pos7++] = "";
        lines[pos7++] = "CCCffef4a";
        lines[pos7++] = "FFF2";
        // The odd slot comes first. With the default table this prints keyToString(-1) + ", " +
        // keyToString(50), which is "^, 2".
        int pos8 = addWrappedText(lines, describeKeyPair(scores[7], scores[6]), pos7, 2, true);
        lines[pos8++] = "";
        lines[pos8++] = "CCCff9a49";
        lines[pos8++] = "FFF3";
        int pos9 = addWrappedText(lines, labels[130], pos8, 3, true);
        lines[pos9++] = "";
        lines[pos9++] = "CCCffef4a";
        lines[pos9++] = "FFF2";
        int pos10 = addWrappedText(lines, describeKeyPair(scores[9], scores[8]), pos9, 2, true);
        lines[pos10++] = "";
        lines[pos10++] = "CCCff9a49";
        lines[pos10++] = "FFF3";
        int pos11 = addWrappedText(lines, labels[131], pos10, 3, true);
        lines[pos11++] = "";
        lines[pos11++] = "CCCffef4a";
        lines[pos11++] = "FFF2";
        int pos12 = addWrappedText(lines, describeKeyPair(scores[3], scores[2]), pos11, 2, true);
        lines[pos12++] = "";
        lines[pos12++] = "CCCff9a49";
        lines[pos12++] = "FFF3";
        int pos13 = addWrappedText(lines, labels[132], pos12, 3, true);
        lines[pos13++] = "";
        lines[pos13++] = "CCCffef4a";
        lines[pos13++] = "FFF2";
        int pos14 = addWrappedText(lines, describeKeyPair(scores[5], scores[4]), pos13, 2, true);
        lines[pos14++] = "";
        lines[pos14++] = "CCCff9a49";
        lines[pos14++] = "FFF3";
        int pos15 = addWrappedText(lines, labels[133], pos14, 3, true);
        lines[pos15++] = "";
        lines[pos15++] = "CCCffef4a";
        lines[pos15++] = "FFF2";
        count = addWrappedText(lines, describeKeyPair(scores[1], scores[0]), pos15, 2, true);
        break;
      case 3:
        lines[count++] = "CCCff9a49";
        lines[count++] = "FFF3";
        lines[count++] = "AAA4";
        lines[count++] = "III02";
        lines[count++] = "TTT15";
        int pos16 = addWrappedText(lines, labels[89], count, 3, true);
        lines[pos16++] = "";
        lines[pos16++] = "CCCffef4a";
        lines[pos16++] = "FFF2";
        lines[pos16++] = "TTT00";
        int pos17 = addWrappedText(lines, labels[108] + "\n" + labels[109], pos16, 2, false);
        lines[pos17++] = "";
        lines[pos17++] = "CCCff9a49";
        lines[pos17++] = "FFF3";
        lines[pos17++] = "AAA4";
        lines[pos17++] = "III03";
        lines[pos17++] = "TTT15";
        int pos18 = addWrappedText(lines, labels[90], pos17, 3, true);
        lines[pos18++] = "";
        lines[pos18++] = "CCCffef4a";
        lines[pos18++] = "FFF2";
        lines[pos18++] = "TTT00";
        int pos19 = addWrappedText(lines, labels[110] + "\n" + labels[111] + "\n" + labels[112], pos18, 2, false);
        lines[pos19++] = "";
        lines[pos19++] = "CCCff9a49";
        lines[pos19++] = "FFF3";
        lines[pos19++] = "AAA4";
        lines[pos19++] = "III04";
        lines[pos19++] = "TTT15";
        int pos20 = addWrappedText(lines, labels[91], pos19, 3, true);
        lines[pos20++] = "";
        lines[pos20++] = "CCCffef4a";
        lines[pos20++] = "FFF2";
        lines[pos20++] = "TTT00";
        int pos21 = addWrappedText(lines, labels[113] + "\n" + labels[114], pos20, 2, false);
        lines[pos21++] = "";
        lines[pos21++] = "CCCff9a49";
        lines[pos21++] = "FFF3";
        lines[pos21++] = "AAA4";
        lines[pos21++] = "III05";
        lines[pos21++] = "TTT15";
        int pos22 = addWrappedText(lines, labels[92], pos21, 3, true);
        lines[pos22++] = "";
        lines[pos22++] = "CCCffef4a";
        lines[pos22++] = "FFF2";
        lines[pos22++] = "TTT00";
        int pos23 = addWrappedText(lines, labels[115] + "\n" + labels[116], pos22, 2, false);
        lines[pos23++] = "";
        lines[pos23++] = "CCCff9a49";
        lines[pos23++] = "FFF3";
        lines[pos23++] = "AAA4";
        lines[pos23++] = "III06";
        lines[pos23++] = "TTT15";
        int pos24 = addWrappedText(lines, labels[93], pos23, 3, true);
        lines[pos24++] = "";
        lines[pos24++] = "CCCffef4a";
        lines[pos24++] = "FFF2";
        lines[pos24++] = "TTT00";
        int pos25 = addWrappedText(lines, labels[117] + "\n" + labels[118] + "\n" + labels[119], pos24, 2, false);
        lines[pos25++] = "";
        lines[pos25++] = "CCCff9a49";
        lines[pos25++] = "FFF3";
        lines[pos25++] = "AAA4";
        lines[pos25++] = "III07";
        lines[pos25++] = "TTT15";
        int pos26 = addWrappedText(lines, labels[94], pos25, 3, true);
        lines[pos26++] = "";
        lines[pos26++] = "CCCffef4a";
        lines[pos26++] = "FFF2";
        lines[pos26++] = "TTT00";
        count = addWrappedText(lines, labels[120], pos26, 2, false);
        break;
      case 4:
        lines[count++] = "CCCff9a49";
        lines[count++] = "FFF3";
        lines[count++] = "AAA4";
        lines[count++] = "TTT15";
        lines[count++] = "III08";
        int pos27 = addWrappedText(lines, labels[95], count, 3, true);
        lines[pos27++] = "";
        lines[pos27++] = "CCCffef4a";
        lines[pos27++] = "FFF2";
        lines[pos27++] = "TTT00";
        int pos28 = addWrappedText(lines, labels[121] + "\n" + labels[122] + "\n" + labels[123], pos27, 2, false);
        lines[pos28++] = "";
        lines[pos28++] = "CCCff9a49";
        lines[pos28++] = "FFF3";
        lines[pos28++] = "AAA4";
        lines[pos28++] = "TTT15";
        lines[pos28++] = "III09";
        int pos29 = addWrappedText(lines, labels[96], pos28, 3, true);
        lines[pos29++] = "";
        lines[pos29++] = "CCCffef4a";
        lines[pos29++] = "FFF2";
        lines[pos29++] = "TTT00";
        int pos30 = addWrappedText(lines, labels[124], pos29, 2, false);
        lines[pos30++] = "";
        lines[pos30++] = "CCCff9a49";
        lines[pos30++] = "FFF3";
        lines[pos30++] = "AAA4";
        lines[pos30++] = "TTT15";
        lines[pos30++] = "III10";
        int pos31 = addWrappedText(lines, labels[97], pos30, 3, true);
        lines[pos31++] = "";
        lines[pos31++] = "CCCffef4a";
        lines[pos31++] = "FFF2";
        lines[pos31++] = "TTT00";
        int pos32 = addWrappedText(lines, labels[125], pos31, 2, false);
        lines[pos32++] = "";
        lines[pos32++] = "CCCff9a49";
        lines[pos32++] = "FFF3";
        lines[pos32++] = "AAA4";
        lines[pos32++] = "TTT15";
        lines[pos32++] = "III11";
        int pos33 = addWrappedText(lines, labels[98], pos32, 3, true);
        lines[pos33++] = "";
        lines[pos33++] = "CCCffef4a";
        lines[pos33++] = "FFF2";
        lines[pos33++] = "TTT00";
        int pos34 = addWrappedText(lines, labels[126], pos33, 2, false);
        lines[pos34++] = "";
        lines[pos34++] = "CCCff9a49";
        lines[pos34++] = "FFF3";
        lines[pos34++] = "AAA4";
        lines[pos34++] = "TTT15";
        lines[pos34++] = "III12";
        int pos35 = addWrappedText(lines, labels[99], pos34, 3, true);
        lines[pos35++] = "";
        lines[pos35++] = "CCCffef4a";
        lines[pos35++] = "FFF2";
        lines[pos35++] = "TTT00";
        count = addWrappedText(lines, labels[127], pos35, 2, false);
        break;
    }

    // This trimmed copy makes menuItems.length equal the line count rather than the 200-entry
    // buffer size.
    menuItems = new String[count];
    System.arraycopy(lines, 0, menuItems, 0, count);
  }

  private void buildStatusLine()
  {
    platform.showMenu(labels, "text", 5, currentPage, 136, true, -1);
    // The width includes the trailing space, so text drawn after the banner starts past the gap.
    bannerWidth = textRenderer.measureWidth(labels[69] + " ", 2);
  }

  // Returns 1 when the flag's bit is set in the mask, optionally clearing it.
  private int checkFlag(int flag, boolean clear)
  {
    // Flag 0 always reports 0, even when bit 0 of the mask is set.
    if (flag == 0)
      return 0;
    int found = 0;
    int bit = 0;

    // Cases 1, 2, 5, 6 and 8 test the same bit the default branch would. Java masks a long shift
    // count to its low six bits, so flag 64 tests bit 0 and flag -1 tests bit 63.
    switch (flag)
    {
      case 1:
        if ((2L & flagBits[0]) != 0L)
        {
          found = 1;
          bit = 1;
        }
        break;
      case 2:
        if ((4L & flagBits[0]) != 0L)
        {
          found = 1;
          bit = 2;
        }
        break;
      case 5:
        if ((32L & flagBits[0]) != 0L)
        {
          found = 1;
          bit = 5;
        }
        break;
      case 6:
        if ((64L & flagBits[0]) != 0L)
        {
          found = 1;
          bit = 6;
        }
        break;
      case 8:
        if ((256L & flagBits[0]) != 0L)
        {
          found = 1;
          bit = 8;
        }
        break;
      default:
        if ((1L << flag & flagBits[0]) != 0L)
        {
          found = 1;
          bit = flag;
        }
        break;
    }
    if ((clear) && (found != 0))
      flagBits[0] &= (1L << bit ^ 0xFFFFFFFF);
    return found;
  }

  // Maps a raw key code to a game action using the configured key table.
  private int mapKeyCode(int keyCode)
  {
    // Checks run in this order, so if two slots hold the same code the earlier action wins. Codes
    // that match nothing come back unchanged.
    if ((keyCode == scores[0]) || (keyCode == scores[1]))
      return 8;
    if ((keyCode == scores[6]) || (keyCode == scores[7]))
      return 1;
    if ((keyCode == scores[8]) || (keyCode == scores[9]))
      return 6;
    if ((keyCode == scores[2]) || (keyCode == scores[3]))
      return 2;
    if ((keyCode == scores[4]) || (keyCode == scores[5]))
      return 5;
    if (keyCode == -6)
      return 20;
    if (keyCode == -7)
      return 21;
    return keyCode;
  }

  private void initKeyCodes()
  {
    // Each action owns two slots, a digit character code and a negative code. For example, 53 is
    // '5', and slots 0 and 1 both map to action 8. The help page and mapKeyCode read these same
    // slots.
    scores[0] = 53;
    scores[1] = -5;
    scores[2] = 52;
    scores[3] = -3;
    scores[4] = 54;
    scores[5] = -4;
    scores[6] = 50;
    scores[7] = -1;
    scores[8] = 56;
    scores[9] = -2;
  }

  private String describeKeyPair(int first, int second)
  {
    // Equal codes print once, so a pair bound to one key shows a single name.
    if (first == second)
      return keyToString(first);
    return keyToString(first) + ", " + keyToString(second);
  }

  private String keyToString(int code)
  {
    int[] keyCodes = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, -1, -2, -3, -4, -5, 35, 42 };

    // keyNames runs parallel to keyCodes. Code -5 takes labels[133], so labels needs at least 134
    // entries before this runs. Codes outside the table give "".
    String[] keyNames = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "^", "~", ">", "<", labels[133], "=", "*" };

    for (int i = 0; i < keyCodes.length; i++)
    {
      if (keyCodes[i] == code)
        return keyNames[i];
    }
    return "";
  }

  // Non-negative random number below the given bound.
  private static int randomInt(int bound)
  {
    // The unsigned shift drops the sign bit, so the remainder lies in 0..bound-1 even for
    // Integer.MIN_VALUE, where Math.abs would stay negative. A bound of zero throws
    // ArithmeticException.
    return (random.nextInt() >>> 1) % bound;
  }

  private int threeQuarters(int value)
  {
    // Multiplying first keeps the fraction: 10 gives 30 / 4 = 7, where 10 / 4 * 3 would give 6.
    // Values above Integer.MAX_VALUE / 3 overflow.
    return value * 3 / 4;
  }

  private void checkTrigger()
  {
    // Values other than 1 and 2 do nothing.
    switch (gameFlags[12])
    {
      case 1:
        GameResources.playClip(1, "pang3");
        GameResources.playClip(0, "lang");
        break;
      case 2:
        // With timeUntilNextIcon at 7 the state resets to 1. Otherwise it resets to 2 plus
        // charLevel.
        if (timeUntilNextIcon == 7)
          resetPlayState(1);
        else
        {
          resetPlayState(2 + charLevel);
          moveCursor(2, 4);
        }
        break;
    }
  }

  private void resetSettings()
  {
    active = true;
    exitRequested = true;
    level = 5;
    // effects must already exist, so initScroller has to run before this. The speed is reapplied
    // because level just changed.
    effects.setSpeed((byte)(level * 10));
    gameFlags[18] = 0;
    // Settings 0 to 3 under key 1 take the new values, and settings 4 to 8 are zeroed.
    GameResources.saveSetting(1, 0, active);
    GameResources.saveSetting(1, 1, level);
    GameResources.saveSetting(1, 2, exitRequested);
    GameResources.saveSetting(1, 3, gameFlags[18]);
    GameResources.saveSetting(1, 4, 0);
    GameResources.saveSetting(1, 5, 0);
    GameResources.saveSetting(1, 6, 0);
    GameResources.saveSetting(1, 7, 0);
    GameResources.saveSetting(1, 8, 0);
  }
}
