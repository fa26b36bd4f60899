package game.movisol;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppController;
import unnamed.GameUtil;
import unnamed.KeyBuffer;
import unnamed.MusicPlayer;
import unnamed.ResourceLoader;
import unnamed.ScrollingText;
import unnamed.Sprite;
import unnamed.TextRenderer;

public final class MainCanvas extends Canvas {
    // ===== Application State Variables =====
    
    // Current application state: 0=boot, 1=logo animation, 2=splash, 3=menu, 4=game, -1=quit
    private static byte appState = 0;
    
    // Scrolling text panel for the text screens
    private static ScrollingText messagePanel = null;
    
    // Current menu/screen ID (index into LevelTables)
    private static byte menuState = 0;

    // Whether the game opens from the saved board (Continue) rather than a new one
    public static boolean continueSaved = false;
    
    // ===== Resource Arrays =====
    
    private static Image splashImage;        // Language-specific splash screen
    private static Image logoImage;          // Logo for the start animation
    private static int logoX;                // Logo left X
    private static int logoY;                // Logo top Y
    private static int logoHeight;           // Logo height
    private int[] ringSizes = new int[2];
    private int[] ringGrowSizes = new int[2];
    private static int[][] glowBuffers = new int[2][]; // Glow RGB buffers
    private static int[] rgbBuffer; // Logo fade overlay
    private static int logoCenterX; // Logo center X for glow
    private static int logoCenterY; // Logo center Y for glow
    private static int animStep = 0; // Current animation step
    private boolean canDraw = false; // Allow drawing
    private static long animStartTime; // Animation start time
    private static Image backgroundImage;
    private static Image basePanelImage;
    public static AppController menuPanel;                    // Menu button panel
    private static Image titlePanelImage;  // Title background
    private static Image titleImage;  // Main screen title
    
    // Per-language splash and title images
    private static String[] splashNames = {
        "splash_en.png", "splash_fr.png", "splash_de.png", "splash_it.png", "splash_es.png"
    };
    private static String[] titleNames = {
        "title_en.png", "title_fr.png", "title_de.png", "title_it.png", "title_es.png"
    };
    private static StateManager gameScreen = null;                // Game screen state machine
    private static Sprite softKeys;                  // Soft key sprite
    public static String[] langStrings;
    private static KeyBuffer keyInput = new KeyBuffer("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00c3\u20186^PQRS7^TUV8^WXYZ9^*^#");
    private static Image[] menuButtons;                 // [0]=on, [1]=off
    private static Sprite arrowSprite;
    public static String pageFlipSound = "pageflip.mid";      // Page turn SFX
    public static String bellSound = "bell.mid";           // Bell chime SFX
    private static byte softKeyMask = 0;   // current softkey display bits
    private static int softKeyHeight = 0;        // soft key panel height
    private static int softKeyBarY = 0;           // soft key bar Y position
    private static int softKeyWidth = 0;
    private static int softKeyY = 0;               // Soft key sprite Y position
    private static int softKeyRightX = 240 - MainCanvas.softKeyWidth - 2; // Right-aligned X
    private static short[] menuItemIds; // Current menu item string IDs
    private static int firstVisible = 0;             // First visible item index
    private static int lastVisible = 0;              // Last visible item index
    private static int selectedIndex = 0;           // Currently highlighted item
    private byte[] stackState = new byte[4]; // Saved menuState (up to 4 levels)
    private byte[] stackSoftkeys = new byte[4]; // Saved softKeyMask
    private byte[] stackScroll = new byte[4]; // Saved firstVisible<<4 | selectedIndex
    private int stackTop = -1; // Menu navigation history
    private static int scrollOffset = 0;
    private static int listTop = 0; // Title top Y coordinate
    private static int titleHeight = 0;            // Title area height
    private static int visibleItems;           // Max items visible on screen
    public static int listStartY = 0;             // List area start Y
    private static int listAreaHeight = 0;          // List area height
    private static int firstItemY;                // First button Y coordinate
    private static int itemGap = 0;               // Gap between menu items
    private static int arrowHeight; // Height of arrow sprite
    private static int arrowY; // Current arrow Y position
    public static int loadProgress = 0;              // Current load progress (step)
    public static int loadProgressMax = 0;           // Total load progress steps
    public static boolean loading = false;                   // Currently loading
    public static TextRenderer mediumFont;
    private static TextRenderer largeFont;
    public static TextRenderer smallFont;
    private boolean fontsLoaded = false;
    private boolean menuLoaded = false;
    private boolean hidden = false;                      // paused / not visible
    private static long elapsedMs = 0L;               // simulated time
    private static long splashDeadline = 0L;          // auto-advance timeout for the splash
    private int splashFrames = 0;                    // frames shown on the splash, capped at 12
    private static boolean running = false;
    private static boolean frameDone = false;                // a frame was executed this pass
    private static long totalTime = 0L;                   // total elapsed (ms)
    private static long lastFrameTime;                // last frame timestamp
    private static int accumulator;                   // time accumulator

    public MainCanvas() {
        super.setFullScreenMode(true);
        MainCanvas.appState = 0; // Boot phase
        MainCanvas.menuState = 0; // No menu shown
    }

    // update loading progress and repaint the loading screen
    public final void repaintLoading() {
        if (MainCanvas.loading) {
            this.repaint();
            this.serviceRepaints();
            MainCanvas.loadProgress++;
        }
    }

    // Load language-specific splash screen and logo
    private void loadSplash() {
        MainCanvas.keyInput.reset();
        MainCanvas.loading = true;
        MainCanvas.loadProgressMax = 3;
        MainCanvas.loadProgress = 0;
        this.repaintLoading();
        
        // Load splash screen for current language
        String splashFile = MainCanvas.splashNames[Mid.savedLanguage];
        MainCanvas.splashImage = ResourceLoader.getInstance().loadImage(splashFile);
        MainCanvas.logoImage = ResourceLoader.getInstance().loadImage("zed_logo.png");
        this.repaintLoading();
        
        MainCanvas.loading = false;
    }

    public static MusicPlayer getSoundManager() {
        return MusicPlayer.getInstance();
    }

    // Load menu panel, buttons, arrow, title panel, page flip sound
    private void loadMenu() {
        MainCanvas.keyInput.reset();
        if (this.menuLoaded) {
            return;
        }
        MainCanvas.loading = true;
        MainCanvas.loadProgressMax = 9;
        MainCanvas.loadProgress = 0;
        this.repaintLoading();
        
        // Load main menu screen elements
        MainCanvas.backgroundImage = ResourceLoader.getInstance().loadImage("background.png");
        this.repaintLoading();
        MainCanvas.menuPanel = new AppController(new Sprite(GameUtil.loadWithRetry("menu_panel.ajo"), -1, true));
        this.repaintLoading();
        MainCanvas.basePanelImage = ResourceLoader.getInstance().loadImage("base_panel.png");
        this.repaintLoading();
        MainCanvas.softKeys = new Sprite(GameUtil.loadWithRetry("softkeys.ajo"), -1, true);
        this.repaintLoading();
        MainCanvas.arrowSprite = new Sprite(GameUtil.loadWithRetry("arrow.ajo"), -1, true);
        this.repaintLoading();
        MainCanvas.titlePanelImage = ResourceLoader.getInstance().loadImage("title_panel.png");
        this.repaintLoading();
        
        // Load menu button images
        MainCanvas.menuButtons = new Image[2];
        MainCanvas.menuButtons[0] = ResourceLoader.getInstance().loadImage("menu_btn_on.png");
        MainCanvas.menuButtons[1] = ResourceLoader.getInstance().loadImage("menu_btn_off.png");
        this.repaintLoading();
        
        // Prepare sound players
        MusicPlayer.getInstance().indexOfTrack(pageFlipSound);
        MusicPlayer.getInstance().indexOfTrack(bellSound);
        this.repaintLoading();
        
        MainCanvas.loadProgress = MainCanvas.loadProgressMax;
        this.menuLoaded = true;
        MainCanvas.loading = false;
        
        // Cache commonly-used dimensions
        MainCanvas.arrowHeight = arrowSprite.getFrameHeight(0);
        MainCanvas.softKeyHeight = softKeys.getFrameHeight(0);
        MainCanvas.softKeyY = MainCanvas.softKeyBarY = 320 - MainCanvas.softKeyHeight;
        MainCanvas.itemGap = mediumFont.getHeight() >> 1;
        MainCanvas.listAreaHeight = MainCanvas.menuPanel.sprite.getFrameHeight(1);
        MainCanvas.softKeyWidth = softKeys.getFrameWidth(0);
        MainCanvas.softKeyRightX = 240 - MainCanvas.softKeyWidth - 2;
    }

    // Load language string file for the given language
    private void loadLanguage(int langIndex, boolean writeStorage) {
        if (writeStorage) {
            // From language selection - update and persist
            Mid.savedLanguage = langIndex;
            Mid.saveState();
        }
        langStrings = GameUtil.readLines(new StringBuffer().append("lang").append(Mid.languageCodes[Mid.savedLanguage]).append(".dat").toString());
        MainCanvas.titleImage = ResourceLoader.getInstance().loadImage(titleNames[Mid.savedLanguage]);
    }

    // Called when the app becomes visible
    public final void showNotify() {
        this.hidden = false;
        if (MainCanvas.keyInput != null) {
            MainCanvas.keyInput.reset();
        }
    }

    // Called when the app is hidden
    public final void hideNotify() {
        this.hidden = true;
        if (MainCanvas.keyInput != null) {
            MainCanvas.keyInput.reset();
        }
    }

    // Main paint method
    public final void paint(final Graphics graphics) {
        if (MainCanvas.loading) {
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(422544);
            graphics.fillRect(4, 314, 232, 4);
            graphics.setColor(-16777216);
            graphics.fillRect(5, 315, 230, 2);
            graphics.setColor(422544);
            graphics.fillRect(5, 315, MainCanvas.loadProgress * 230 / MainCanvas.loadProgressMax, 2);
            if (MainCanvas.appState > 2) {
                MainCanvas.mediumFont.setStyle(1);
                MainCanvas.mediumFont.drawString(graphics, MainCanvas.langStrings[14], 120, 315 - 2 * MainCanvas.mediumFont.glyphHeight, Graphics.HCENTER | Graphics.VCENTER);
                MainCanvas.mediumFont.setStyle(0);
            }
            return;
        }
        switch (MainCanvas.appState) {
            case 1: {
                // draw appropriate frame based on animStep
                this.canDraw = false;
                final Graphics g = graphics;
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                switch (MainCanvas.animStep) {
                    case 1: {
                        g.drawImage(MainCanvas.logoImage, MainCanvas.logoX, MainCanvas.logoY, Graphics.TOP | Graphics.LEFT);
                        g.drawRGB(MainCanvas.rgbBuffer, 0, 0, MainCanvas.logoX, MainCanvas.logoY, 0, MainCanvas.logoHeight, true);
                        break;
                    }
                    case 2: {
                        g.drawImage(MainCanvas.logoImage, MainCanvas.logoX, MainCanvas.logoY, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 3: {
                        g.drawImage(MainCanvas.logoImage, MainCanvas.logoX, MainCanvas.logoY, Graphics.TOP | Graphics.LEFT);
                        this.drawPulse(g, 0, MainCanvas.elapsedMs, 0);
                        if (MainCanvas.elapsedMs - MainCanvas.animStartTime < 150L) {
                            g.drawRGB(MainCanvas.glowBuffers[0], 0, 70, MainCanvas.logoX + MainCanvas.logoCenterX - 35, MainCanvas.logoY + MainCanvas.logoCenterY - 35, 70, 70, true);
                        }
                        if (MainCanvas.elapsedMs - MainCanvas.animStartTime > 150L) {
                            this.drawPulse(g, 1, MainCanvas.elapsedMs - 150L, -10);
                            if (MainCanvas.elapsedMs - 150L - MainCanvas.animStartTime < 100L) {
                                g.drawRGB(MainCanvas.glowBuffers[1], 0, 70, MainCanvas.logoX + MainCanvas.logoCenterX - 35, MainCanvas.logoY + MainCanvas.logoCenterY - 35, 70, 70, true);
                            }
                        }
                        break;
                    }
                    case 4: {
                        g.drawImage(MainCanvas.logoImage, MainCanvas.logoX, MainCanvas.logoY, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 5: {
                        g.drawImage(MainCanvas.logoImage, MainCanvas.logoX, MainCanvas.logoY, Graphics.TOP | Graphics.LEFT);
                        g.drawRGB(MainCanvas.rgbBuffer, 0, 0, MainCanvas.logoX, MainCanvas.logoY, 0, MainCanvas.logoHeight, true);
                        break;
                    }
                }
                this.canDraw = true;
                return;
            }
            case 2: {
                // draw the splash image with a caption bar at the bottom
                if (MainCanvas.splashImage != null) {
                    graphics.drawImage(MainCanvas.splashImage, 0, 0, 0);
                    final int barHeight = MainCanvas.mediumFont.glyphHeight + MainCanvas.mediumFont.spacing + 5;
                    final int barY = 320 - barHeight;
                    final String text = MainCanvas.langStrings[15];
                    MainCanvas.mediumFont.setStyle(1);
                    GameUtil.drawFade(graphics, 422544, 204, 96, GameUtil.modeToggle, 0, barY, 240, barHeight);
                    MainCanvas.mediumFont.drawStringInBox(graphics, text, 0, barY, 240, barHeight, Graphics.HCENTER | Graphics.VCENTER);
                    MainCanvas.mediumFont.setStyle(0);
                }
                return;
            }
            case 3: {
                // Draw all UI layers
                MainCanvas.drawMenu(graphics, true);
                int itemY = MainCanvas.firstItemY;
                for (int i = MainCanvas.firstVisible; i <= MainCanvas.lastVisible; ++i) {
                    final int textOffset = MainCanvas.mediumFont.getHeight() + (MainCanvas.menuButtons[0].getHeight() - MainCanvas.mediumFont.getHeight()) / 2;
                    if (MainCanvas.menuState == 4) {
                        MainCanvas.mediumFont.wrapLines(Mid.languageNames[i].toCharArray(), 240);
                    }else{
                        MainCanvas.mediumFont.wrapLines(MainCanvas.langStrings[MainCanvas.menuItemIds[i]].toCharArray(), 240);
                    }
                    if (i == MainCanvas.selectedIndex) {
                        drawMenuButton(graphics, 0, itemY);
                    }

                    // Reset clip
                    graphics.setClip(0, 0, 240, 320);

                    if (MainCanvas.menuState == 4) {
                        MainCanvas.mediumFont.setStyle(1);
                        if (i != MainCanvas.selectedIndex) {
                            MainCanvas.mediumFont.setStyle(1);
                            drawMenuButton(graphics, 1, itemY);
                        }
                        MainCanvas.mediumFont.drawString(graphics, Mid.languageNames[i], 120, itemY + textOffset, Graphics.HCENTER);
                    }else{
                        MainCanvas.mediumFont.setStyle(1);
                        if (i != MainCanvas.selectedIndex) {
                            MainCanvas.mediumFont.setStyle(1);
                            drawMenuButton(graphics, 1, itemY);
                        }
                        if (MainCanvas.menuItemIds[i] == 10 && Mid.savedLanguage == 4) {
                            MainCanvas.langStrings[MainCanvas.menuItemIds[i]] ="S\u00ed";
                        }else{
                            if (MainCanvas.menuItemIds[i] == 10 && Mid.savedLanguage == 3) {
                                MainCanvas.langStrings[MainCanvas.menuItemIds[i]] ="S\u00ec";
                            }
                        }
                        MainCanvas.mediumFont.drawString(graphics, MainCanvas.langStrings[MainCanvas.menuItemIds[i]], 120, itemY + textOffset, Graphics.HCENTER);
                    }
                    itemY += MainCanvas.menuButtons[0].getHeight() + MainCanvas.itemGap;
                }

                // Draw scroll arrows
                if (MainCanvas.firstVisible > 0) {
                    MainCanvas.arrowY = MainCanvas.listStartY + MainCanvas.arrowHeight;
                    MainCanvas.arrowSprite.drawAnimation(graphics, 0, MainCanvas.elapsedMs, 120 - (MainCanvas.arrowSprite.getFrameWidth(0) >> 1), MainCanvas.arrowY + 4, 0, true);
                }
                final int length = MainCanvas.menuItemIds.length;
                if (MainCanvas.lastVisible < length - 1) {
                    MainCanvas.arrowSprite.drawAnimation(graphics, 1, MainCanvas.elapsedMs, 120 - (MainCanvas.arrowSprite.getFrameWidth(0) >> 1), MainCanvas.listStartY + MainCanvas.listAreaHeight - MainCanvas.arrowHeight - 4, 0, true);
                }

                // Draw soft keys
                MainCanvas.drawSoftKeys(graphics, MainCanvas.softKeyMask);
                return;
            }
            case 4: {
                // game screen
                gameScreen.render(graphics);
                MainCanvas.drawSoftKeys(graphics, MainCanvas.softKeyMask);
                return;
            }
            default: {

            }
        }
    }

    private void drawPulse(final Graphics graphics, final int ring, final long time, final int brightnessOffset) {
        // ring color
        graphics.setColor(adjustBrightness(-6951677, -((int) (320L * (time - MainCanvas.animStartTime) / 400L) + 10 + brightnessOffset)));
        graphics.drawArc(MainCanvas.logoX + MainCanvas.logoCenterX - (this.ringSizes[ring] >> 1) - 1, MainCanvas.logoY + MainCanvas.logoCenterY - (this.ringSizes[ring] >> 1) - 1, this.ringSizes[ring] + 2, this.ringSizes[ring] + 2, 0, 360);
        if (this.ringGrowSizes[ring] > 0) {
            // expand ring color
            graphics.setColor(adjustBrightness(-6951677, -((int) (350L * (time - MainCanvas.animStartTime - 150L) / 200L) + 50 + brightnessOffset)));
            graphics.drawArc(MainCanvas.logoX + MainCanvas.logoCenterX - (this.ringGrowSizes[ring] >> 1) - 1, MainCanvas.logoY + MainCanvas.logoCenterY - (this.ringGrowSizes[ring] >> 1) - 1, this.ringGrowSizes[ring] + 2, this.ringGrowSizes[ring] + 2, 0, 360);
        }
    }

    private static int adjustBrightness(final int color, int delta) {
        int blue = (color & 255) + delta;
        int green = ((color & 65280) >> 8) + delta;
        int red = ((color & 16711680) >> 16) + delta;
        final int alpha = (color & 0xFF000000) >> 24;
        if (blue > 255) {
            blue = 255;
        }
        if (blue < 0) {
            blue = 0;
        }
        if (green > 255) {
            green = 255;
        }
        if (green < 0) {
            green = 0;
        }
        if (red > 255) {
            red = 255;
        }
        if (red < 0) {
            red = 0;
        }
        return (0xFF & alpha) << 24 | (0xFF & red) << 16 | (0xFF & green) << 8 | (0xFF & blue);
    }

    private static void advanceAnimStep(final int step) {
        MainCanvas.animStartTime = MainCanvas.elapsedMs;
        ++MainCanvas.animStep;
    }

    private void updateAnim() {
        switch (MainCanvas.animStep) {
            case 0: {
                // init anim
                MainCanvas.logoHeight = MainCanvas.logoImage.getHeight();
                MainCanvas.logoX = 120 - MainCanvas.logoImage.getWidth() / 2;
                MainCanvas.logoY = 160 - MainCanvas.logoImage.getHeight() / 2;
                MainCanvas.logoCenterX = MainCanvas.logoImage.getWidth() / 2;
                MainCanvas.logoCenterY = MainCanvas.logoImage.getHeight() / 2;
                MainCanvas.rgbBuffer = new int[0];
                clearBuffer(-16777216);
                MainCanvas.glowBuffers[0] = new int[4900];
                MainCanvas.glowBuffers[1] = new int[4900];
                this.ringSizes[0] = 4;
                this.ringSizes[1] = 4;
                break;
            }
            case 1: {
                // fade logo in
                if (this.canDraw && MainCanvas.elapsedMs - MainCanvas.animStartTime < 1000L) {
                    int alpha = (int) (255L * (MainCanvas.elapsedMs - MainCanvas.animStartTime) / 1000L);
                    if (alpha > 255) {
                        alpha = 255;
                    }
                    clearBuffer(255 - alpha << 24);
                    return;
                }
                if (this.canDraw && MainCanvas.elapsedMs - MainCanvas.animStartTime > 1000L) {
                    break;
                }
                return;
            }
            case 2: {
                // pause step
                if (this.canDraw && MainCanvas.elapsedMs - MainCanvas.animStartTime > 100L) {
                    break;
                }
                return;
            }
            case 3: {
                // pulses
                if (this.canDraw && MainCanvas.elapsedMs - MainCanvas.animStartTime < 550L) {
                    if (this.canDraw && MainCanvas.elapsedMs - MainCanvas.animStartTime < 400L) {
                        this.ringSizes[0] = 4 + (int) (230L * (MainCanvas.elapsedMs - MainCanvas.animStartTime) / 400L);
                        if (MainCanvas.elapsedMs - MainCanvas.animStartTime > 150L) {
                            this.ringGrowSizes[0] = 4 + (int) (240L * (MainCanvas.elapsedMs - MainCanvas.animStartTime - 150L) / 250L);
                        }
                        else{
                            buildGlow(0, MainCanvas.elapsedMs);
                        }
                    }
                    if (this.canDraw && MainCanvas.elapsedMs - MainCanvas.animStartTime > 150L) {
                        this.ringSizes[1] = 4 + (int) (230L * (MainCanvas.elapsedMs - MainCanvas.animStartTime - 150L) / 400L);
                        if (MainCanvas.elapsedMs - 150L - MainCanvas.animStartTime > 150L) {
                            this.ringGrowSizes[1] = 4 + (int) (240L * (MainCanvas.elapsedMs - MainCanvas.animStartTime - 150L - 150L) / 250L);
                            return;
                        }
                        buildGlow(1, MainCanvas.elapsedMs - 150L);
                        return;
                    }
                    return;
                }
                if (this.canDraw && MainCanvas.elapsedMs - MainCanvas.animStartTime > 400L) {
                    break;
                }
                return;
            }
            case 4: {
                // hold before fade out
                if (this.canDraw && MainCanvas.elapsedMs - MainCanvas.animStartTime > 1000L) {
                    break;
                }
                return;
            }
            case 5: {
                // fade logo out
                if (this.canDraw && MainCanvas.elapsedMs - MainCanvas.animStartTime < 100L) {
                    int alpha = (int) (255L * (MainCanvas.elapsedMs - MainCanvas.animStartTime) / 100L);
                    if (alpha > 255) {
                        alpha = 255;
                    }
                    clearBuffer(alpha << 24);
                    return;
                }
                if (this.canDraw && MainCanvas.elapsedMs - MainCanvas.animStartTime > 100L) {
                    break;
                }
                return;
            }
            case 6: {
                // animation finished
                break;
            }
            default: { return; }
        }
        advanceAnimStep(1);
    }

    private static void buildGlow(final int ring, final long time) {
        int brightness = (int) (150L * (time - MainCanvas.animStartTime) / 150L);
        final int radius = (int) (35L * (time - MainCanvas.animStartTime) / 150L);
        if (brightness > 255) {
            brightness = 255;
        }
        final int glowColor = adjustBrightness(-16711936, brightness);
        final int baseAlpha = 200 - brightness;
        for (int i = 0; i < 70; ++i) {
            for (int j = 0; j < 70; ++j) {
                final int distanceSq;
                if ((distanceSq = (j - 35) * (j - 35) + (i - 35) * (i - 35)) < radius * radius) {
                    final int falloff = 255 - distanceSq * 255 / (radius * radius);
                    int alpha = (falloff + baseAlpha) / 2;
                    alpha = (alpha > 255 ? 255 : alpha);
                    MainCanvas.glowBuffers[ring][i * 70 + j] = alpha << 24 | (glowColor & 0xFFFFFF);
                }
            }
        }
    }

    private static void clearBuffer(int color) {
        for (int i = 1; i < MainCanvas.logoHeight; ++i) {
            System.arraycopy(MainCanvas.rgbBuffer, 0, MainCanvas.rgbBuffer, 0, 0);
        }
    }

    // Draws the background, the title, the optional menu panel, the screen's text content and the base panel
    public static void drawMenu(final Graphics graphics, final boolean withPanel) {
        graphics.drawImage(MainCanvas.backgroundImage, 0, 0, 0);

        //---------- title ----------
        if (MainCanvas.menuState == 1) {
            // game screen: draw the title image
            graphics.drawImage(MainCanvas.titleImage, 120, MainCanvas.listTop - 6, Graphics.TOP | Graphics.HCENTER);
        } else {
            // other screens: draw title panel background
            graphics.drawImage(MainCanvas.titlePanelImage, 120, MainCanvas.listTop - 6, Graphics.TOP | Graphics.HCENTER);

            // main menu: draw the title string
            if (MainCanvas.menuState == 0) {
                final int textY = MainCanvas.largeFont.getHeight()
                        + (MainCanvas.titleImage.getHeight() - MainCanvas.largeFont.getHeight()) / 2;
                MainCanvas.largeFont.setStyle(1);
                MainCanvas.largeFont.drawString(graphics, MainCanvas.langStrings[0], 120, listTop + textY - 6, Graphics.HCENTER);
            }
        }

        // draw current title for this menu (other than game and main)
        if (MainCanvas.menuState != 1 && MainCanvas.menuState != 0) {
            final String text = String.valueOf(MainCanvas.langStrings[MainCanvas.menuState]);
            MainCanvas.largeFont.setStyle(1);
            final int textY = MainCanvas.largeFont.getHeight() + (MainCanvas.titleImage.getHeight() - MainCanvas.largeFont.getHeight()) / 2;
            MainCanvas.largeFont.drawString(graphics, text, 120, MainCanvas.listTop + textY - 6, Graphics.HCENTER);
        }

        //---------- list panel ----------
        if (withPanel) {
            if(StateManager.current==1) {
                final int panelY = MainCanvas.listStartY + (MainCanvas.menuPanel.sprite.getFrameHeight(1) >> 1);
                AppController menuPanel = MainCanvas.menuPanel;
                long time = MainCanvas.elapsedMs;
                // the panel animation starts on its first draw
                if (-1L == menuPanel.startTime) {
                    menuPanel.startTime = time;
                }
                menuPanel.sprite.drawAnimation(graphics, 0, time - menuPanel.startTime, 120, panelY, 0, false);
            }
            else {
                final int panelY = MainCanvas.listStartY + (MainCanvas.menuPanel.sprite.getFrameHeight(0) >> 1);
                MainCanvas.menuPanel.sprite.drawFrame(graphics, 0, 120, panelY, 0);
            }
        }

        //---------- text content of the current screen ----------
        if (MainCanvas.menuState != 1 && MainCanvas.menuState != 0) {
            if (MainCanvas.menuState == 6) {
                MainCanvas.smallFont.setStyle(0);
                MainCanvas.messagePanel.paint(graphics);
            }
            else if (MainCanvas.menuState == 7) {
                drawTextBlock(graphics, MainCanvas.langStrings[9], MainCanvas.mediumFont);
            }
            else if (MainCanvas.menuState == 8) {
                drawTextBlock(graphics, new StringBuffer().append(MainCanvas.langStrings[18]).append(MainCanvas.langStrings[19]).append(MainCanvas.langStrings[20]).toString(), MainCanvas.smallFont);
            }
            else if (MainCanvas.menuState == 5) {
                MainCanvas.smallFont.setStyle(0);
                MainCanvas.messagePanel.paint(graphics);
            }
        }

        graphics.drawImage(MainCanvas.basePanelImage, 0, 320 - MainCanvas.basePanelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    private static void drawTextBlock(final Graphics graphics, final String text, final TextRenderer textRenderer) {
        textRenderer.setStyle(0);
        final int horizontalPadding = MainCanvas.menuPanel.sprite.getFrameHeight(10) / 2;
        final int verticalPadding = MainCanvas.menuPanel.sprite.getFrameHeight(0) - horizontalPadding;
        final int textWidth = (MainCanvas.menuPanel.sprite.getFrameWidth(0) - horizontalPadding / 2) - 12;
        final int textX = 240 - textWidth >> 1;
        int textY = MainCanvas.listStartY + 12;
        final short[][] lines = textRenderer.wrapLines(text.toCharArray(), textWidth);
        final int textHeight = textRenderer.getHeight() * lines.length + 12;
        if (verticalPadding > textHeight) {
            textY = MainCanvas.listStartY + (verticalPadding - textHeight) / 2;
        }
        textRenderer.drawLines(graphics, text.toCharArray(), lines, textX, textY, textWidth, 1, 0, 10);
    }

    private static void drawMenuButton(final Graphics graphics, final int state, final int y) {
        graphics.drawImage(MainCanvas.menuButtons[state], 120, y, Graphics.TOP | Graphics.HCENTER);
    }

    private static void drawSoftKeys(final Graphics graphics, int mask) {
        if ((mask & 0x1) == 0x1 && StateManager.current == 1) {
            MainCanvas.softKeys.drawFrame(graphics, 0, MainCanvas.softKeyRightX, MainCanvas.softKeyY, 0);
        }
        else if ((mask & 0x1) == 0x1) {
            MainCanvas.softKeys.drawFrame(graphics, 0, 2, MainCanvas.softKeyY, 0);
        }
        if ((mask & 0x2) == 0x2) {
            if (MainCanvas.appState != 4) {
                MainCanvas.softKeys.drawFrame(graphics, 3, MainCanvas.softKeyRightX, MainCanvas.softKeyY, 0);
            }
            else{
                MainCanvas.softKeys.drawFrame(graphics, 1, 2, MainCanvas.softKeyY, 0);
            }
        }
        if ((mask & 0x4) == 0x4) {
            MainCanvas.softKeys.drawFrame(graphics, 2, 2, MainCanvas.softKeyY, 0);
        }
        if ((mask & 0x8) == 0x8) {
            MainCanvas.softKeys.drawFrame(graphics, 3, MainCanvas.softKeyRightX, MainCanvas.softKeyY, 0);
            return;
        }
        if ((mask & 0x20) == 0x20) {
            MainCanvas.softKeys.drawFrame(graphics, 5, MainCanvas.softKeyRightX, MainCanvas.softKeyY, 0);
            return;
        }
        if ((mask & 0x40) == 0x40) {
            MainCanvas.softKeys.drawFrame(graphics, 6, MainCanvas.softKeyRightX, MainCanvas.softKeyY, 0);
            return;
        }
        if ((mask & 0x10) == 0x10) {
            MainCanvas.softKeys.drawFrame(graphics, 4, MainCanvas.softKeyRightX, MainCanvas.softKeyY, 0);
        }
    }

    public static void setSoftKeyMask(final int mask) {
        MainCanvas.softKeyMask = (byte)mask;
    }

    // Navigate to a new menu screen, optionally pushing current onto stack
    public final void navigate(final byte menu, final byte keyMask) {
        if ((keyMask & 0x2) == 0x2) {
            if (MainCanvas.messagePanel == null) {
                MainCanvas.messagePanel = new ScrollingText();
            }
            MainCanvas.messagePanel.scrollOffset = 0;
            ++this.stackTop;
            this.stackState[this.stackTop] = MainCanvas.menuState;
            this.stackSoftkeys[this.stackTop] = MainCanvas.softKeyMask;
            this.stackScroll[this.stackTop] = (byte)(MainCanvas.firstVisible << 4);
            this.stackScroll[this.stackTop] |= (byte)((MainCanvas.selectedIndex & 0xF));
        }
        else{
            this.stackTop = -1;
        }
        MainCanvas.selectedIndex = (MainCanvas.firstVisible = 0);
        MainCanvas.menuState = menu;
        MainCanvas.menuItemIds = LevelTables.primary[menu];
        MainCanvas.softKeyMask = keyMask;
        this.layoutList();
    }

    // Start main menu after the splash
    private void startMenu() {

        MainCanvas.splashImage = null;
        MainCanvas.keyInput.reset();

        // finish initialisation for the chosen language
        this.initApp();

        // open the main menu with no back entry
        this.navigate((byte)0, (byte)1);
    }

    // Load the chosen language and advance the boot state
    private void initApp() {
        if (Mid.savedLanguage != -1) {
            // Language already chosen
            System.out.println("langId = " + Mid.savedLanguage + "= appState = " + MainCanvas.appState);
            this.loadLanguage(Mid.savedLanguage, true);
            if (MainCanvas.appState == 0) {
                // First run - load the splash and start the logo animation
                this.loadSplash();

                MainCanvas.appState = 1;
                MainCanvas.splashDeadline = MainCanvas.elapsedMs + 8000L;
            }
            else{
                if (MainCanvas.appState == 2) {
                    MainCanvas.appState = 3;
                    this.loadMenu();
                }
            }
        }

        if (MainCanvas.appState == 0) {
            // First run - load minimal logo and continue to language select
            MainCanvas.logoImage = ResourceLoader.getInstance().loadImage("zed_logo.png");
            MainCanvas.appState = 1;
            MainCanvas.splashDeadline = MainCanvas.elapsedMs + 8000L;
        }
        MainCanvas.keyInput.reset();
    }

    // Open the game screen
    private void openGame() {
        MainCanvas.keyInput.reset();
        MainCanvas.appState = 4;
        MainCanvas.gameScreen = new StateManager(this);
        this.navigate((byte)1, (byte)10);
        MainCanvas.gameScreen.setState(0);
    }

    public static void setState(final byte state) {
        MainCanvas.appState = state;
    }

    // Restore the previous screen from the stack
    private void popScreen() {
        MainCanvas.firstVisible = this.stackScroll[this.stackTop] >> 4;
        MainCanvas.menuState = this.stackState[this.stackTop];
        MainCanvas.selectedIndex = (this.stackScroll[this.stackTop] & 0xF);
        MainCanvas.menuItemIds = LevelTables.primary[this.stackState[this.stackTop]];
        MainCanvas.softKeyMask = this.stackSoftkeys[this.stackTop];
        this.layoutList();
        --this.stackTop;
    }

    private void layoutList() {
        MainCanvas.scrollOffset = 0;
        MainCanvas.titleHeight = MainCanvas.titlePanelImage.getHeight();
        // tight start section (small padding)
        final int listTop = 6;
        MainCanvas.listTop = listTop;
        final int listStartY = listTop + MainCanvas.titleHeight;
        MainCanvas.listStartY = (listStartY + (((320 - listStartY - MainCanvas.softKeys.getFrameHeight(0)) - MainCanvas.listAreaHeight) >> 1));
        MainCanvas.visibleItems = (MainCanvas.listAreaHeight - 2 * MainCanvas.arrowHeight) / (MainCanvas.menuButtons[0].getHeight() + MainCanvas.itemGap);
        if (MainCanvas.visibleItems > MainCanvas.menuItemIds.length) {
            MainCanvas.visibleItems = MainCanvas.menuItemIds.length;
        }
        MainCanvas.firstItemY = MainCanvas.listStartY + (MainCanvas.listAreaHeight - (MainCanvas.visibleItems * MainCanvas.menuButtons[0].getHeight() + (MainCanvas.visibleItems - 1) * MainCanvas.itemGap)) / 2;
        updateVisibleRange(MainCanvas.menuItemIds.length);
    }

    private static void updateVisibleRange(final int itemCount) {
        MainCanvas.lastVisible = MainCanvas.firstVisible + MainCanvas.visibleItems - 1;
        if (MainCanvas.lastVisible > itemCount - 1) {
            MainCanvas.lastVisible = itemCount - 1;
        }
    }

    public final void playSoundIfVisible(final int soundId) {
        if (Mid.soundOn && !this.hidden) {
            MusicPlayer.getInstance().stopTrack(1);
            MusicPlayer.getInstance().playTrack(1);
        }
    }

    public final void keyPressed(final int keyCode) {
        if (MainCanvas.loading) {
            return;
        }
        MainCanvas.keyInput.press(keyCode);
    }

    public final void keyReleased(final int keyCode) {
        if (MainCanvas.loading) {
            return;
        }
        MainCanvas.keyInput.release(keyCode);
    }

    public final void pointerPressed(final int x, final int y) {
    }

    public final void pointerReleased(final int x, final int y) {
    }

    public final void pointerDragged(final int x, final int y) {
    }

    // Process keypad events in menu state - navigation, selection, scrolling
    private void processKeys() {
        while (MainCanvas.keyInput.hasPending) {
            final char key = MainCanvas.keyInput.nextChar();
            if (MainCanvas.keyInput.lastType == 1) {
                return;
            }
            switch (key) {
                case '\0':
                case '\u0002':
                case '5': {
                    if(MainCanvas.menuState == 7) {
                        MainCanvas.running = false;
                        continue;
                    }
                    if (MainCanvas.menuState == 8) {
                        try {
                            Mid.instance.platformRequest(Mid.serverUrl);
                            MainCanvas.running = false;
                            MainCanvas.frameDone = false;
                            MainCanvas.keyInput.reset();
                            MusicPlayer.getInstance().releaseAll();
                            MainCanvas.appState = -1;
                            Mid.instance.quit();
                            continue;
                        } catch (Exception ex) {
                            continue;
                        }
                    }
                    if (MainCanvas.menuState != 6 && MainCanvas.menuState != 5) {
                        final short itemId = MainCanvas.menuItemIds[MainCanvas.selectedIndex];
                        if (MainCanvas.menuState == 4) {
                            this.loadLanguage(MainCanvas.selectedIndex, true);
                            if (this.stackTop < 0) {
                                this.loadSplash();
                                MainCanvas.splashDeadline = MainCanvas.elapsedMs + 8000L;
                                MainCanvas.appState = 2;
                                MainCanvas.menuState = 0;
                                continue;
                            }
                            this.popScreen();
                            continue;
                        }
                        switch (itemId) {
                            case 1: {
                                MainCanvas.continueSaved = false;
                                this.openGame();
                                continue;
                            }
                            case 2: {
                                MainCanvas.continueSaved = true;
                                this.openGame();
                                continue;
                            }
                            case 3: {
                                this.navigate((byte)3, (byte)3);
                                continue;
                            }
                            case 4: {
                                this.navigate((byte)4, (byte)3);
                                continue;
                            }
                            case 6: {
                                this.navigate((byte)6, (byte)2);
                                if (MainCanvas.messagePanel == null) {
                                    MainCanvas.messagePanel = new ScrollingText();
                                }
                                MainCanvas.smallFont.setStyle(0);
                                final int padding = MainCanvas.menuPanel.sprite.getFrameHeight(10) / 2;
                                final int panelHeight = MainCanvas.menuPanel.sprite.getFrameHeight(0) - padding;
                                final int textWidth = (MainCanvas.menuPanel.sprite.getFrameWidth(0) - padding / 2) - 6;
                                final String text = GameUtil.replaceAll(String.valueOf(MainCanvas.langStrings[17]), "[[BUNDLEVERSION]]", new StringBuffer().append(" ").append(Mid.version).toString());
                                final int textX = 240 - textWidth >> 1;
                                final short[][] lines = smallFont.wrapLines(text.toCharArray(), textWidth);
                                final int textHeight = (smallFont.getHeight() + smallFont.getLineSpacing()) * lines.length + 12;
                                int textY;
                                if (panelHeight > textHeight) {
                                    textY = MainCanvas.listStartY + (panelHeight - textHeight) / 2 - 12;
                                    MainCanvas.messagePanel.active = false;
                                }
                                else{
                                    textY = MainCanvas.listStartY + 6;
                                }
                                MainCanvas.messagePanel.setBounds(textX, textY, textWidth, panelHeight);
                                MainCanvas.messagePanel.setText(smallFont, text);
                                continue;
                            }
                            case 7: {
                                this.navigate((byte)7, (byte)3);
                                continue;
                            }
                            case 8: {
                                this.navigate((byte)8, (byte)3);
                                continue;
                            }
                            case 10: {
                                Mid.soundOn = true;
                                this.popScreen();
                                continue;
                            }
                            case 11: {
                                Mid.soundOn = false;
                                this.popScreen();
                                continue;
                            }
                            case 12: {
                                Mid.savedSound = true;
                                Mid.saveState();
                                this.popScreen();
                                continue;
                            }
                            case 13: {
                                Mid.savedSound = false;
                                Mid.saveState();
                                this.popScreen();
                                continue;
                            }
                            case 22: {
                                this.navigate((byte)5, (byte)2);
                                if (MainCanvas.messagePanel == null) {
                                    MainCanvas.messagePanel = new ScrollingText();
                                }
                                MainCanvas.smallFont.setStyle(0);
                                final int padding = MainCanvas.menuPanel.sprite.getFrameHeight(10) / 2;
                                final int panelHeight = MainCanvas.menuPanel.sprite.getFrameHeight(0) - padding;
                                final int textWidth = (MainCanvas.menuPanel.sprite.getFrameWidth(0) - padding / 2) - 6;
                                final String text2 = MainCanvas.langStrings[23];
                                final int textX = 240 - textWidth >> 1;
                                final String message = new StringBuffer().append(String.valueOf(MainCanvas.langStrings[30])).append(text2).toString();
                                final short[][] lines = smallFont.wrapLines(message.toCharArray(), textWidth);
                                final int textHeight = (smallFont.getHeight() + smallFont.getLineSpacing()) * lines.length + 12;
                                int textY;
                                if (panelHeight > textHeight) {
                                    textY = MainCanvas.listStartY + (panelHeight - textHeight) / 2 - 12;
                                    MainCanvas.messagePanel.active = false;
                                }
                                else{
                                    textY = MainCanvas.listStartY + 6;
                                }
                                MainCanvas.messagePanel.setBounds(textX, textY, textWidth, panelHeight);
                                MainCanvas.messagePanel.setText(smallFont, message);
                                continue;
                            }
                            default: {
                                continue;
                            }
                        }
                    }
                    continue;
                }
                case '\u0001': {
                    switch (MainCanvas.appState) {
                        case 3: {
                            if (this.stackTop >= 0) {
                                this.popScreen();
                            }
                            continue;
                        }
                        default: {
                            continue;
                        }
                    }
                }
                case '\u0005':
                case '2': {
                    if (MainCanvas.menuState == 6 || MainCanvas.menuState == 5) {
                        MainCanvas.messagePanel.onKey(key);
                    }
                    int selectedIndex;
                    if ((selectedIndex = MainCanvas.selectedIndex - 1) < 0) {
                        selectedIndex = 0;
                    }
                    MainCanvas.selectedIndex = selectedIndex;
                    if (MainCanvas.selectedIndex <= MainCanvas.firstVisible) {
                        if ((MainCanvas.firstVisible = MainCanvas.firstVisible - 1) < 0) {
                            MainCanvas.firstVisible = 0;
                        }
                        updateVisibleRange(MainCanvas.menuItemIds.length);
                        continue;
                    }
                    continue;
                }
                case '\u0006':
                case '8': {
                    if (MainCanvas.menuState == 6 || MainCanvas.menuState == 5) {
                        MainCanvas.messagePanel.onKey(key);
                    }
                    final int itemCount = MainCanvas.menuItemIds.length;
                    int selectedIndex2 = MainCanvas.selectedIndex;
                    if (itemCount != 0 && ++selectedIndex2 >= itemCount) {
                        selectedIndex2 = itemCount - 1;
                    }
                    MainCanvas.selectedIndex = selectedIndex2;
                    if (MainCanvas.selectedIndex >= MainCanvas.lastVisible && itemCount > MainCanvas.lastVisible + 1) {
                        MainCanvas.firstVisible = MainCanvas.firstVisible + 1 < itemCount - MainCanvas.visibleItems
                                ? MainCanvas.firstVisible + 1 : itemCount - MainCanvas.visibleItems;
                        updateVisibleRange(itemCount);
                        continue;
                    }
                    continue;
                }
                default: {
                    continue;
                }
            }
        }
    }

    private static void processGameKeys() {
        while (MainCanvas.keyInput.hasPending) {
            final char key = MainCanvas.keyInput.nextChar();
            if (MainCanvas.keyInput.lastType == 0) {
                MainCanvas.gameScreen.keyPressed(key);
            }
            if (MainCanvas.keyInput.lastType == 1) {
                MainCanvas.gameScreen.keyReleased(key);
            }
        }
    }

    // Main game loop
    public final void runGameLoop() {
        // init
        MainCanvas.keyInput.reset();
        MainCanvas.lastFrameTime = System.currentTimeMillis();
        MainCanvas.accumulator = 0;
        MainCanvas.running = true;

        while (MainCanvas.running) {
            MainCanvas.frameDone = false;

            // clamp accumulator to max 2 frames to prevent spiral
            final long currentTimeMillis = System.currentTimeMillis();
            final long delta = currentTimeMillis - MainCanvas.lastFrameTime;
            MainCanvas.lastFrameTime = currentTimeMillis;
            MainCanvas.totalTime += delta;
            if (delta > 7000L && Mid.canvas != null) {
                Mid.canvas.hideNotify();
                Mid.canvas.showNotify();
            }
            MainCanvas.accumulator = (int)(MainCanvas.accumulator + ((delta < 60L) ? delta : 60L));

            while (MainCanvas.accumulator >= 30) {
                if (!MainCanvas.running) {
                    break;
                }
                MainCanvas.frameDone = true;
                if (!this.hidden) {
                    // input
                    MainCanvas.elapsedMs += 30L;
                    if (MainCanvas.keyInput != null) {
                        switch (MainCanvas.appState) {
                            case 2: {
                                // count frames shown on the splash
                                if (this.splashFrames < 12) {
                                    ++this.splashFrames;
                                }
                                System.out.println("here in splash==" + this.splashFrames);

                                // process all input to drain queue
                                char key;
                                while (MainCanvas.keyInput.hasPending && (key = MainCanvas.keyInput.nextChar()) != '\u0001') {
                                    switch (key) {
                                        case '\u0002':
                                        case '5': {
                                            if (this.splashFrames >= 12) {
                                                // leave the splash once it has been shown for 12 frames
                                                this.startMenu();
                                            }
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                            case 3: {
                                // menu: navigation keys
                                this.processKeys();
                                break;
                            }
                            case 4: {
                                processGameKeys();
                                break;
                            }
                        }
                        MainCanvas.keyInput.lastType = -100;
                    }
                    // app state
                    switch (MainCanvas.appState) {
                        case 0: {
                            // Lazy-load all shared fonts on first entry
                            if (!this.fontsLoaded) {
                                MainCanvas.loading = true;
                                MainCanvas.loadProgressMax = 4;
                                MainCanvas.loadProgress = 0;
                                this.repaintLoading();
                                this.repaintLoading();
                                MainCanvas.smallFont = new TextRenderer(GameUtil.loadWithRetry("font_small.ajo"), -1);
                                this.repaintLoading();
                                MainCanvas.mediumFont = new TextRenderer(GameUtil.loadWithRetry("font_medium.ajo"), -1);
                                this.repaintLoading();
                                MainCanvas.largeFont = new TextRenderer(GameUtil.loadWithRetry("font_big.ajo"), -1);
                                this.repaintLoading();
                                MainCanvas.loadProgress = MainCanvas.loadProgressMax;
                                this.repaintLoading();
                                MainCanvas.loading = false;
                                this.fontsLoaded = true;
                            }
                            this.initApp();
                            break;
                        }
                        case 1: {
                            System.out.println("processTime=====" + MainCanvas.elapsedMs);
                            if (MainCanvas.elapsedMs > 3000L) {
                                if (Mid.savedLanguage != -1) {
                                    MainCanvas.appState = 2;
                                    break;
                                }
                                // no language chosen yet: open the language menu
                                Mid.savedLanguage = 0;
                                this.loadLanguage(Mid.savedLanguage, false);
                                this.loadMenu();
                                this.navigate((byte)4, (byte)1);
                                MainCanvas.appState = 3;
                            }
                            break;
                        }
                        case 2: {

                            if (MainCanvas.elapsedMs > MainCanvas.splashDeadline) {
                                this.startMenu();
                                break;
                            }
                            break;
                        }
                        case 4: {
                            // game: update state
                            if (MainCanvas.gameScreen != null) {
                                MainCanvas.gameScreen.update(MainCanvas.elapsedMs, 0);
                                break;
                            }
                            break;
                        }
                    }
                }
                MainCanvas.accumulator -= 30;
            }
            // only render and service when a frame was actually executed
            if (MainCanvas.frameDone) {
                if (MainCanvas.appState == 1) {
                    updateAnim();
                }
                this.repaint();
                this.serviceRepaints();
            }

            // short sleep between passes
            try {
                Thread.sleep(5L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        MainCanvas.keyInput.reset();
    }
}
