package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;

import game.movisol.GameState;
import game.movisol.MainCanvas;
import game.movisol.Mid;
import game.movisol.StateManager;

public final class Game2048Screen extends GameState {

    private ScrollingText messageText;
    private TiledLayer gameboard;
    private Image gameBg;
    private int slideDirection, score;
    private int[][] boardState, olderGrid, lastGrid, snapshotMap;
    private int textWidth, mvStep, blinkIndex;
    private int animTileIdx = -1, blinkCounter, blinkState;
    private int winTile = 0;
    private int bestScore;
    private Random rnd;
    private boolean gameOver = false, won = false, playContinue = false, slideActive = false, undoAvail = false;
    private String messageStr;
    private TextRenderer hudFont;
    private Vector[] mergeVec = {new Vector(), new Vector(), new Vector(), new Vector()};
    private int boxWidth = 0;
    private Image gameboxBg = null;

    public Game2048Screen(MainCanvas cav, StateManager sm) {
        super(cav, sm);
    }

    public final void initialize() {
        MainCanvas.loading = true;
        MainCanvas.loadProgressMax = 3;
        MainCanvas.loadProgress = 0;
        canvas.repaintLoading();
        rnd = new Random();
        rnd.setSeed(System.currentTimeMillis());
        canvas.repaintLoading();
        messageText = new ScrollingText();
        hudFont = MainCanvas.smallFont;
        int padding = MainCanvas.menuPanel.sprite.getFrameHeight(10) / 2;
        int panelHeight = MainCanvas.menuPanel.sprite.getFrameHeight(0) - padding;
        int panelW = MainCanvas.menuPanel.sprite.getFrameWidth(0);
        textWidth = panelW - 12 - 7;
        messageStr = "you lost the game";
        short[][] lines = hudFont.wrapLines(messageStr.toCharArray(), textWidth);
        int textH = (hudFont.getHeight() + hudFont.getLineSpacing()) * lines.length + 12;
        int textY = MainCanvas.listStartY;
        if (panelHeight > textH) {
            textY = MainCanvas.listStartY + (panelHeight - textH) / 2 - 24;
            if (textY < MainCanvas.listStartY + 6) {
                textY = MainCanvas.listStartY;
            }
            messageText.active = false;
        }
        gameBg = ResourceLoader.loadImage("game_panel.png");
        gameboxBg = ResourceLoader.loadImage("tiles.png");
        boxWidth = gameboxBg.getWidth() / 14;
        int bx = 120 - gameBg.getWidth() / 2;
        bx += (gameBg.getWidth() - 4 * boxWidth) / 2;
        System.out.println(new StringBuffer("X value==").append(bx).toString());
        int by = MainCanvas.listStartY - 22;
        by += (gameBg.getHeight() - 4 * boxWidth) / 2;
        if (!MainCanvas.continueSaved || (boardState = loadSavedGrid()) == null) {
            gameOver = false;
            won = false;
            score = 0;
            boardState = new int[4][4];
            gameboard = new TiledLayer(4, 4, gameboxBg, boxWidth, boxWidth);
            clearGrid();
            spawnTiles(2);
        } else {
            gameboard = new TiledLayer(4, 4, gameboxBg, boxWidth, boxWidth);
            refreshAllCells();
        }
        gameboard.setPosition(bx, by);
        bestScore = loadHighScore();
        MainCanvas.getSoundManager().loadTrack(1, false);
        hudFont.setStyle(1);
        messageText.setBounds(bx, textY, textWidth, panelHeight);
        messageText.setText(hudFont, messageStr);
        canvas.repaintLoading();
        MainCanvas.loadProgress = MainCanvas.loadProgressMax;
        canvas.repaintLoading();
        MainCanvas.loading = false;
    }

    public final void activate() {
        gameBg = null;
    }

    public final void paint(Graphics g) {
        MainCanvas.drawMenu(g, false);
        int iterI;
        if (slideActive) {
            switch (slideDirection) {
                case 1:
                    int k;
                    for (iterI = 0; iterI < 4; ++iterI) {
                        if (mvStep > 0 && gameboard.getCell(mvStep, iterI) > 1) {
                            if (gameboard.getCell(mvStep - 1, iterI) == 1) {
                                gameboard.setCell(mvStep - 1, iterI, gameboard.getCell(mvStep, iterI));
                                gameboard.setCell(mvStep, iterI, 1);
                            } else if (gameboard.getCell(mvStep - 1, iterI) == gameboard.getCell(mvStep, iterI) && !mergeVec[iterI].contains(new Integer(mvStep))) {
                                gameboard.setCell(mvStep - 1, iterI, gameboard.getCell(mvStep, iterI) + 1);
                                gameboard.setCell(mvStep, iterI, 1);
                                mergeVec[iterI].addElement(new Integer(mvStep - 1));
                            } else if (mvStep - 2 >= 0 && gameboard.getCell(mvStep - 2, iterI) == 1) {
                                k = gameboard.getCell(mvStep, iterI);
                                gameboard.setCell(mvStep - 2, iterI, gameboard.getCell(mvStep - 1, iterI));
                                gameboard.setCell(mvStep - 1, iterI, k);
                                gameboard.setCell(mvStep, iterI, 1);
                            }
                        }
                    }
                    mvStep--;
                    if (mvStep <= 0) {
                        slideActive = false;
                        mvStep = 3;
                        refreshAllCells();
                        playMoveSound();
                        delayThenSpawn();
                        mergeVec[0].removeAllElements();
                        mergeVec[1].removeAllElements();
                        mergeVec[2].removeAllElements();
                        mergeVec[3].removeAllElements();
                    }
                    break;
                case 2:
                    animateSlideRight();
                    break;
                case 3:
                    animateSlideUp();
                    break;
                case 4:
                    animateSlideDown();
                    break;
                default:
                    break;
            }
        }
        if (!gameOver && !won) {
            g.drawImage(gameBg, 120 - gameBg.getWidth() / 2, MainCanvas.listStartY - 22, 0);
            gameboard.paint(g);
            g.setColor(140, 173, 203);
            // blink the freshly spawned tile a few times
            if (animTileIdx != -1 || blinkIndex != 0 || blinkCounter != 0) {
                if (blinkCounter > 4 && blinkIndex > 0) {
                    gameboard.setAnimatedTile(animTileIdx, blinkState);
                } else {
                    if (blinkIndex == 0) {
                        gameboard.setAnimatedTile(animTileIdx, 1);
                    } else {
                        gameboard.setAnimatedTile(animTileIdx, blinkState);
                    }
                    blinkIndex = (blinkIndex + 1) % 2;
                    blinkCounter++;
                }
            }
        } else {
            MainCanvas.continueSaved = false;
            MainCanvas.drawMenu(g, true);
            if (won && winTile == 2048) {
                messageStr = MainCanvas.langStrings[24];
                MainCanvas.mediumFont.setStyle(0);
                messageText.setText(MainCanvas.mediumFont, messageStr);
            } else if (won && winTile == 8192) {
                messageStr = MainCanvas.langStrings[25];
                MainCanvas.mediumFont.setStyle(0);
                messageText.setText(MainCanvas.mediumFont, messageStr);
            } else {
                messageStr = new StringBuffer(String.valueOf(MainCanvas.langStrings[26])).append(score).toString();
                MainCanvas.mediumFont.setStyle(0);
                messageText.setText(MainCanvas.mediumFont, messageStr);
            }
            messageText.paint(g);
        }
        hudFont.setStyle(1);
        hudFont.drawString(g, MainCanvas.langStrings[27], 10, 9, Graphics.TOP | Graphics.LEFT);
        hudFont.drawString(g, new StringBuffer().append(score).toString(), 10, 9 + hudFont.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
        hudFont.drawString(g, MainCanvas.langStrings[28], 180, 9, Graphics.TOP | Graphics.LEFT);
        hudFont.drawString(g, new StringBuffer().append(bestScore).toString(), 180, 9 + hudFont.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
    }

    public final void update() {
        if (winTile == 2048 && !playContinue)
            MainCanvas.setSoftKeyMask(17);
        else if (gameOver || won)
            MainCanvas.setSoftKeyMask(16);
        else
            if (undoAvail)
                MainCanvas.setSoftKeyMask(18);
            else
                MainCanvas.setSoftKeyMask(20);
    }

    public final void keyPressed(char key) {
        messageText.onKey(key);
        switch (key) {
            case '\0':
                // continue playing after 2048, otherwise undo the last move
                if (won && winTile == 2048) {
                    playContinue = true;
                    won = false;
                    winTile = 0;
                    return;
                }
                if (lastGrid != null) {
                    boardState = lastGrid;
                    lastGrid = null;
                    refreshAllCells();
                    if (olderGrid == null) {
                        undoAvail = false;
                        break;
                    }
                } else if (olderGrid != null) {
                    boardState = olderGrid;
                    olderGrid = null;
                    refreshAllCells();
                    undoAvail = false;
                    System.out.println("its coming here.....undo1");
                }
                return;
            case '\u0001':
                // leave the game, saving the board if it is still running
                if (!gameOver && !won) {
                    MainCanvas.continueSaved = true;
                    int rows = boardState.length;
                    try {
                        RecordStore playStatus = RecordStore.openRecordStore("Play status", true);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(baos);
                        dos.writeInt(score);
                        dos.writeInt(rows);
                        for (int iterI = 0; iterI < boardState.length; iterI++) {
                            int row = boardState[iterI].length;
                            dos.writeInt(row);
                            for (int j = 0; j < row; j++) {
                                dos.writeInt(boardState[iterI][j]);
                            }
                        }
                        dos.flush();
                        byte[] bt = baos.toByteArray();
                        if (playStatus.getNumRecords() > 0) {
                            playStatus.setRecord(1, bt, 0, bt.length);
                        } else {
                            playStatus.addRecord(bt, 0, bt.length);
                        }
                        Mid.hasPlayed = true;
                        Mid.filterLevels();
                        playStatus.closeRecordStore();
                        baos.close();
                        dos.close();
                    } catch (Exception e) {
                        System.out.println("Error while storing the array ");
                    }
                    Mid.saveState();
                }
                MainCanvas.setState((byte) 3);
                canvas.navigate((byte) 0, (byte) 1);
                MainCanvas.getSoundManager().releaseAll();
                manager.setState(-1);
                break;
            case '\u0003':
            case '4':
                moveTiles(1);
                return;
            case '\u0004':
            case '6':
                moveTiles(2);
                return;
            case '\u0005':
            case '2':
                moveTiles(3);
                return;
            case '\u0006':
            case '8':
                moveTiles(4);
                return;
            default:
                break;
        }
    }

    public final void keyReleased() {
    }

    private void moveTiles(int direction) {
        int emptyCount = 0;
        for (int iterI = 0; iterI < boardState.length; iterI++) {
            for (int j = 0; j < boardState[0].length; j++) {
                if (boardState[iterI][j] == 0) {
                    emptyCount++;
                }
            }
        }
        // a full board can still move while two neighbouring tiles match
        boolean canMove = emptyCount > 0;
        if (!canMove) {
            search:
            for (int row = 0; row < boardState.length; row++) {
                for (int col = 0; col < boardState[0].length; col++) {
                    if (boardState[row][col] != 0) {
                        for (int side = 0; side < 4; ++side) {
                            int[][] offsets = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
                            int rowStep = offsets[side][0];
                            int colStep = offsets[side][1];
                            int neighbour = 0;
                            if (col + colStep >= 0 && row + rowStep >= 0 && col + colStep < 4 && row + rowStep < 4) {
                                neighbour = boardState[row + rowStep][col + colStep];
                            }
                            if (neighbour != 0 && neighbour == boardState[row][col]) {
                                canMove = true;
                                break search;
                            }
                        }
                    }
                }
            }
        }
        if (!canMove) {
            gameOver = true;
            return;
        }
        int merges = 0;
        switch (direction) {
            case 1: {
                snapshotMap = copyGrid(boardState);
                int moved = 0;
                for (int iterI = 0; iterI < boardState.length; iterI++) {
                    Vector vector = new Vector(2);
                    for (int j = 0; j < boardState[0].length - 1; j++) {
                        int from = j + 1;
                        if (boardState[iterI][from] != 0) {
                            boolean shifted = false;
                            int g = j;
                            while (g >= 0) {
                                if (boardState[iterI][g] == 0) {
                                    boardState[iterI][g] = boardState[iterI][from];
                                    boardState[iterI][from] = 0;
                                    from--;
                                    shifted = true;
                                    g--;
                                    continue;
                                }
                                if (boardState[iterI][from] == boardState[iterI][g] && !vector.contains(new Integer(g))) {
                                    boardState[iterI][g] = boardState[iterI][from] << 1;
                                    boardState[iterI][from] = 0;
                                    score += boardState[iterI][g];
                                    vector.addElement(new Integer(g));
                                    shifted = true;
                                }
                                break;
                            }
                            if (shifted) {
                                moved++;
                            }
                        }
                    }
                }
                if (moved > 0) {
                    slideDirection = 1;
                    mvStep = 3;
                    slideActive = true;
                }
                merges = moved;
                break;
            }
            case 2:
                snapshotMap = copyGrid(boardState);
                merges = slideRight();
                break;
            case 3:
                snapshotMap = copyGrid(boardState);
                merges = slideUp();
                break;
            case 4:
                snapshotMap = copyGrid(boardState);
                merges = slideDown();
                break;
            default:
                break;
        }
        if (merges > 0) {
            if (lastGrid != null) {
                olderGrid = copyGrid(lastGrid);
            }
            lastGrid = copyGrid(snapshotMap);
            undoAvail = true;
            snapshotMap = null;
        }
        if (score > bestScore) {
            String newScore = String.valueOf(score);
            byte[] newScore2ByteArr = newScore.getBytes();
            try {
                RecordStore myscore = RecordStore.openRecordStore("HighScore2048", true);
                if (myscore.getNumRecords() > 0) {
                    myscore.setRecord(1, newScore2ByteArr, 0, newScore2ByteArr.length);
                } else {
                    myscore.addRecord(newScore2ByteArr, 0, newScore2ByteArr.length);
                }
                myscore.closeRecordStore();
                bestScore = score;
            } catch (Exception eb) {
            }
        }
        checkWin();
    }

    private void clearGrid() {
        int iterI = 0;
        while (true) {
            if (iterI >= boardState.length) {
                return;
            }
            for (int j = 0; j < boardState[0].length; j++) {
                boardState[iterI][j] = 0;
                updateTileView(iterI, j);
            }
            iterI++;
        }
    }

    private Vector findEmptyCells() {
        Vector vector = new Vector(14);
        int iterI = 0;
        while (true) {
            if (iterI >= boardState.length) {
                return vector;
            }
            for (int j = 0; j < boardState[0].length; j++) {
                if (boardState[iterI][j] == 0) {
                    vector.addElement(new Point(iterI, j, 0));
                }
            }
            iterI++;
        }
    }

    private void spawnTiles(int cnt) {
        int multi, index;
        Vector apvector = new Vector(2);
        Vector initialList = findEmptyCells();
        for (multi = 0; multi < cnt; ++multi) {
            index = rnd.nextInt(initialList.size());
            apvector.addElement(initialList.elementAt(index));
            initialList.removeElementAt(index);
        }

        for (index = 0; index < cnt; ++index) {
            int ldx = ((Point) apvector.elementAt(index)).getX();
            int ldy = ((Point) apvector.elementAt(index)).getY();
            boardState[ldx][ldy] = rnd.nextInt(100) < 80 ? 2 : 4;
            if (cnt == 1) {
                if (boardState[ldx][ldy] == 2) {
                    animTileIdx = gameboard.createAnimatedTile(2);
                    blinkState = 2;
                } else if (boardState[ldx][ldy] == 4) {
                    animTileIdx = gameboard.createAnimatedTile(3);
                    blinkState = 3;
                }
                gameboard.setCell(ldy, ldx, animTileIdx);
                gameboard.setAnimatedTile(animTileIdx, 1);
                blinkIndex = 0;
                blinkCounter = 1;
            } else {
                updateTileView(ldx, ldy);
            }
        }
    }

    private void delayThenSpawn() {
        try {
            Thread.sleep(500L);
        } catch (Exception e) {
        }
        try {
            spawnTiles(1);
            return;
        } catch (Exception e) {
            return;
        }
    }

    private int slideRight() {
        int moves = 0;
        int iterI = 0;
        while (iterI < boardState.length) {
            Vector vec = new Vector(2);
            for (int j = boardState[0].length - 1; j > 0; j--) {
                int from = j - 1;
                if (boardState[iterI][from] != 0) {
                    boolean moved = false;
                    int g = j;
                    while (g < boardState[0].length) {
                        if (boardState[iterI][g] == 0) {
                            boardState[iterI][g] = boardState[iterI][from];
                            boardState[iterI][from] = 0;
                            from++;
                            moved = true;
                            g++;
                            continue;
                        }
                        if (boardState[iterI][from] == boardState[iterI][g] && !vec.contains(new Integer(g))) {
                            boardState[iterI][g] = boardState[iterI][from] << 1;
                            boardState[iterI][from] = 0;
                            score += boardState[iterI][g];
                            vec.addElement(new Integer(g));
                            moved = true;
                        }
                        break;
                    }
                    if (moved) {
                        moves++;
                    }
                }
            }
            iterI++;
        }
        if (moves > 0) {
            mvStep = 0;
            slideDirection = 2;
            slideActive = true;
        }
        return moves;
    }

    private int slideUp() {
        int moves = 0;
        int iterI = 0;
        while (iterI < boardState[0].length) {
            int j = 0;
            Vector vec = new Vector(2);
            while (j < boardState.length - 1) {
                int from = j + 1;
                if (boardState[from][iterI] != 0) {
                    boolean moved = false;
                    int g = j;
                    while (g >= 0) {
                        if (boardState[g][iterI] == 0) {
                            boardState[g][iterI] = boardState[from][iterI];
                            boardState[from][iterI] = 0;
                            from--;
                            moved = true;
                            g--;
                            continue;
                        }
                        if (boardState[from][iterI] == boardState[g][iterI] && !vec.contains(new Integer(g))) {
                            boardState[g][iterI] = boardState[from][iterI] << 1;
                            boardState[from][iterI] = 0;
                            score += boardState[g][iterI];
                            vec.addElement(new Integer(g));
                            moved = true;
                        }
                        break;
                    }
                    if (moved) {
                        moves++;
                    }
                }
                j++;
            }
            iterI++;
        }
        if (moves > 0) {
            slideDirection = 3;
            mvStep = 3;
            slideActive = true;
        }
        return moves;
    }

    private int slideDown() {
        int moves = 0;
        int iterI = 0;
        while (iterI < boardState[0].length) {
            Vector vec = new Vector(2);
            for (int j = boardState.length - 1; j > 0; j--) {
                int from = j - 1;
                if (boardState[from][iterI] != 0) {
                    boolean moved = false;
                    int g = j;
                    while (g < boardState.length) {
                        if (boardState[g][iterI] == 0) {
                            boardState[g][iterI] = boardState[from][iterI];
                            boardState[from][iterI] = 0;
                            from++;
                            moved = true;
                            g++;
                            continue;
                        }
                        if (boardState[from][iterI] == boardState[g][iterI] && !vec.contains(new Integer(g))) {
                            boardState[g][iterI] = boardState[from][iterI] << 1;
                            boardState[from][iterI] = 0;
                            score += boardState[g][iterI];
                            vec.addElement(new Integer(g));
                            moved = true;
                        }
                        break;
                    }
                    if (moved) {
                        moves++;
                    }
                }
            }
            iterI++;
        }
        if (moves > 0) {
            slideDirection = 4;
            mvStep = 0;
            slideActive = true;
        }
        return moves;
    }

    private void updateTileView(int i, int j) {
        switch (boardState[i][j]) {
            case 0:
                gameboard.setCell(j, i, 1);
                return;
            case 2:
                gameboard.setCell(j, i, 2);
                return;
            case 4:
                gameboard.setCell(j, i, 3);
                return;
            case 8:
                gameboard.setCell(j, i, 4);
                return;
            case 16:
                gameboard.setCell(j, i, 5);
                return;
            case 32:
                gameboard.setCell(j, i, 6);
                return;
            case 64:
                gameboard.setCell(j, i, 7);
                return;
            case 128:
                gameboard.setCell(j, i, 8);
                return;
            case 256:
                gameboard.setCell(j, i, 9);
                return;
            case 512:
                gameboard.setCell(j, i, 10);
                return;
            case 1024:
                gameboard.setCell(j, i, 11);
                return;
            case 2048:
                gameboard.setCell(j, i, 12);
                return;
            case 4096:
                gameboard.setCell(j, i, 13);
                return;
            case 8192:
                gameboard.setCell(j, i, 14);
                return;
        }
    }

    private boolean checkWin() {
        int iterI = 0;
        while (true) {
            if (iterI >= boardState.length) {
                return false;
            }
            for (int j = 0; j < boardState[0].length; j++) {
                if (boardState[iterI][j] == 2048 && !playContinue) {
                    won = true;
                    winTile = 2048;
                    return true;
                }
                if (boardState[iterI][j] == 8192) {
                    won = true;
                    winTile = 8192;
                    return true;
                }
            }
            iterI++;
        }
    }

    private static int loadHighScore() {
        int best = 0;
        try {
            RecordStore topscore = RecordStore.openRecordStore("HighScore2048", true);
            best = Integer.parseInt(new String(topscore.getRecord(1)));
            topscore.closeRecordStore();
            return best;
        } catch (Exception e3) {
        }
        return best;
    }

    private void animateSlideUp() {
        for (int iterI = 0; iterI < 4; iterI++) {
            if (mvStep > 0 && gameboard.getCell(iterI, mvStep) > 1) {
                if (gameboard.getCell(iterI, mvStep - 1) == 1) {
                    gameboard.setCell(iterI, mvStep - 1, gameboard.getCell(iterI, mvStep));
                    gameboard.setCell(iterI, mvStep, 1);
                } else if (gameboard.getCell(iterI, mvStep - 1) == gameboard.getCell(iterI, mvStep) && !mergeVec[iterI].contains(new Integer(mvStep))) {
                    gameboard.setCell(iterI, mvStep - 1, gameboard.getCell(iterI, mvStep) + 1);
                    gameboard.setCell(iterI, mvStep, 1);
                    mergeVec[iterI].addElement(new Integer(mvStep - 1));
                } else if (mvStep - 2 >= 0 && gameboard.getCell(iterI, mvStep - 2) == 1) {
                    int kte = gameboard.getCell(iterI, mvStep);
                    gameboard.setCell(iterI, mvStep - 2, gameboard.getCell(iterI, mvStep - 1));
                    gameboard.setCell(iterI, mvStep - 1, kte);
                    gameboard.setCell(iterI, mvStep, 1);
                }
            }
        }
        mvStep--;
        if (mvStep <= 0) {
            slideActive = false;
            mvStep = 3;
            refreshAllCells();
            playMoveSound();
            delayThenSpawn();
            mergeVec[0].removeAllElements();
            mergeVec[1].removeAllElements();
            mergeVec[2].removeAllElements();
            mergeVec[3].removeAllElements();
        }
    }

    private void animateSlideDown() {
        for (int iterI = 0; iterI < 4; iterI++) {
            if (mvStep < 3 && gameboard.getCell(iterI, mvStep) > 1) {
                if (gameboard.getCell(iterI, mvStep + 1) == 1) {
                    gameboard.setCell(iterI, mvStep + 1, gameboard.getCell(iterI, mvStep));
                    gameboard.setCell(iterI, mvStep, 1);
                } else if (gameboard.getCell(iterI, mvStep + 1) == gameboard.getCell(iterI, mvStep) && !mergeVec[iterI].contains(new Integer(mvStep))) {
                    gameboard.setCell(iterI, mvStep + 1, gameboard.getCell(iterI, mvStep) + 1);
                    gameboard.setCell(iterI, mvStep, 1);
                    mergeVec[iterI].addElement(new Integer(mvStep + 1));
                } else if (mvStep + 2 <= 3 && gameboard.getCell(iterI, mvStep + 2) == 1) {
                    int kte = gameboard.getCell(iterI, mvStep);
                    gameboard.setCell(iterI, mvStep + 2, gameboard.getCell(iterI, mvStep + 1));
                    gameboard.setCell(iterI, mvStep + 1, kte);
                    gameboard.setCell(iterI, mvStep, 1);
                }
            }
        }
        mvStep++;
        if (mvStep >= 3) {
            slideActive = false;
            mvStep = 0;
            refreshAllCells();
            playMoveSound();
            delayThenSpawn();
            mergeVec[0].removeAllElements();
            mergeVec[1].removeAllElements();
            mergeVec[2].removeAllElements();
            mergeVec[3].removeAllElements();
        }
    }

    private void animateSlideRight() {
        for (int iterI = 0; iterI < 4; iterI++) {
            if (mvStep < 3 && gameboard.getCell(mvStep, iterI) > 1) {
                if (gameboard.getCell(mvStep + 1, iterI) == 1) {
                    gameboard.setCell(mvStep + 1, iterI, gameboard.getCell(mvStep, iterI));
                    gameboard.setCell(mvStep, iterI, 1);
                } else if (gameboard.getCell(mvStep + 1, iterI) == gameboard.getCell(mvStep, iterI) && !mergeVec[iterI].contains(new Integer(mvStep))) {
                    gameboard.setCell(mvStep + 1, iterI, gameboard.getCell(mvStep, iterI) + 1);
                    gameboard.setCell(mvStep, iterI, 1);
                    mergeVec[iterI].addElement(new Integer(mvStep + 1));
                } else if (mvStep + 2 <= 3 && gameboard.getCell(mvStep + 2, iterI) == 1) {
                    int kb = gameboard.getCell(mvStep, iterI);
                    gameboard.setCell(mvStep + 2, iterI, gameboard.getCell(mvStep + 1, iterI));
                    gameboard.setCell(mvStep + 1, iterI, kb);
                    gameboard.setCell(mvStep, iterI, 1);
                }
            }
        }
        mvStep++;
        if (mvStep >= 3) {
            slideActive = false;
            mvStep = 0;
            refreshAllCells();
            playMoveSound();
            delayThenSpawn();
            mergeVec[0].removeAllElements();
            mergeVec[1].removeAllElements();
            mergeVec[2].removeAllElements();
            mergeVec[3].removeAllElements();
        }
    }

    private void refreshAllCells() {
        for (int iterI = 0; iterI < 4; iterI++) {
            for (int j = 0; j < 4; j++) {
                updateTileView(iterI, j);
            }
        }
    }

    private int[][] loadSavedGrid() {
        int[][] sg = null;
        try {
            RecordStore playStatus = RecordStore.openRecordStore("Play status", true);
            ByteArrayInputStream bais = new ByteArrayInputStream(playStatus.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);
            score = dis.readInt();
            int m = dis.readInt();
            sg = new int[m][];
            for (int iterI = 0; iterI < m; iterI++) {
                int row = dis.readInt();
                sg[iterI] = new int[row];
                for (int j = 0; j < row; j++) {
                    sg[iterI][j] = dis.readInt();
                }
            }
            playStatus.closeRecordStore();
            return sg;
        } catch (Exception e3) {
            System.out.println("Error while reading ");
            return null;
        }
    }

    private void playMoveSound() {
        if (Mid.soundOn)
            canvas.playSoundIfVisible(1);
    }

    private static int[][] copyGrid(int[][] source) {
        int[][] copy = new int[source.length][source[0].length];
        for (int i = 0; i < source.length; i++) {
            for (int j = 0; j < source[0].length; j++) {
                copy[i][j] = source[i][j];
            }
        }
        return copy;
    }
}
