/*
 * Plays one chess game at a time, held in a ChessGame and mirrored on ChessBoardPlay, against
 * Engine or a local friend. Board placements arriving over EventBus go to onBoardFen, which finds
 * the legal move producing them and hands it to playMove. playMove refreshes the view, clocks and
 * server copy, and on the computer's turn starts a background engine whose answer returns through
 * mHandler to onEngineMove. gameSerial ties clock callbacks and engine answers to their game;
 * startGame and onDestroy bump it to void them. Game end stops the clocks, sets the Result tag,
 * uploads and shows DialogGameOverHint, whose events come back through onMessageEvent.
 */
package org.renvitix.pendo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;

import org.renvitix.pendo.event.FenMessageEvent;
import org.renvitix.pendo.event.MessageEvent;
import org.renvitix.pendo.global.Constant;
import org.renvitix.pendo.http.HttpPgnTools;
import org.renvitix.pendo.tools.SpUtils;
import org.renvitix.pendo.tools.countdowntimer.CountDownTimerSupport;
import org.renvitix.pendo.tools.countdowntimer.OnCountDownTimerListener;
import org.renvitix.pendo.view.ChessBoardPlay;
import org.renvitix.pendo.view.DialogGameOverHint;
import org.renvitix.pendo.view.DialogInfoHint;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.board.Side;
import io.github.wolfraam.chessgame.board.Square;
import io.github.wolfraam.chessgame.move.Move;
import io.github.wolfraam.chessgame.notation.NotationType;
import io.github.wolfraam.chessgame.pgn.PgnTag;
import io.github.wolfraam.chessgame.result.ChessGameResult;
import io.github.wolfraam.chessgame.result.ChessGameResultType;
import io.github.wolfraam.chessgame.result.DrawType;

import standin.Engine;

/**
 * 对弈界面: a game started from MainStartGameDialog, played on the connected board against the
 * computer (the stand-in engine) or a friend. Board placements ("phychessFen") that differ from the
 * game by one legal move play that move; the computer's move is lit on the board and the LEDs go
 * off once the board shows it.
 */
public class chessMainActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.chessMainBack_iv)
    ImageView chessMainBack_iv;
    @BindView(R.id.chessMainTitle_tv)
    TextView chessMainTitle_tv;
    @BindView(R.id.chessMainTopName_tv)
    TextView chessMainTopName_tv;
    @BindView(R.id.chessMainTopTime_tv)
    TextView chessMainTopTime_tv;
    @BindView(R.id.chessMainBoard)
    ChessBoardPlay chessMainBoard;
    @BindView(R.id.chessMainBottomName_tv)
    TextView chessMainBottomName_tv;
    @BindView(R.id.chessMainBottomTime_tv)
    TextView chessMainBottomTime_tv;
    @BindView(R.id.chessMainTurn_tv)
    TextView chessMainTurn_tv;
    @BindView(R.id.chessMainResult_btn)
    Button chessMainResult_btn;
    @BindView(R.id.chessMainMoves_tv)
    TextView chessMainMoves_tv;

    //对局设置(来自开始对弈弹窗)
    private String startFen;
    private boolean isComputerMode;
    private boolean isStandard;
    private int square;//1 白方, 2 黑方
    private int strength;
    private boolean timeLimite;
    private int timeLimitMinutes;//单位分钟
    private int timeAdd;//每步加时(秒)
    private int from;

    /**
     * The game being played, recreated by each startGame and changed only on the main thread; the
     * engine works on a clone.
     */
    private ChessGame game;
    /**
     * The side shown at the bottom and played by the user. In friend mode it is white and decides
     * the orientation, the names and which clock sits at the bottom.
     */
    private Side userSide;
    private String whiteName;
    private String blackName;
    private boolean gameOver;
    /**
     * True from startEngine until the answer is applied or the game ends; board placements are
     * ignored meanwhile.
     */
    private boolean engineThinking;
    //电脑着法已点亮, 等实体棋盘走出
    private boolean waitBoardSync;
    /**
     * The last board placement that no legal move could produce; that same placement is not
     * searched again until a move is played.
     */
    private String lastUnmatchedFen;
    //每局加一, 过期的电脑着法丢弃
    private int gameSerial;
    /**
     * Server id of the uploaded game, 0 until a "chessID" event supplies it; progress updates are
     * skipped while it is 0.
     */
    private int pgnId;
    /**
     * Holds "White wins", "Black wins" or "Draw" once the game ends; winIdOf reads its first word.
     */
    private String resultTitle = "";

    private CountDownTimerSupport whiteTimer;
    private CountDownTimerSupport blackTimer;
    private DialogGameOverHint gameOverHint;
    /**
     * Main-looper handler through which the engine thread hands back its move.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chess_main);
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.titleBar_color).init();
        // Registering before startGame creates the game means a sticky board placement delivered
        // right away reaches onBoardFen with game still null and is dropped.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        startFen = intent.getStringExtra("fen");
        if (startFen == null || startFen.isEmpty()) {
            startFen = ChessGame.STANDARD_INITIAL_FEN;
        }
        // Defaults when extras are missing: computer mode, standard variant, user on white, level
        // 1 and no time limit.
        isComputerMode = intent.getBooleanExtra("isComputerMode", true);
        isStandard = intent.getBooleanExtra("variant", true);
        square = intent.getIntExtra("square", 1);
        strength = intent.getIntExtra("strength", 1);
        timeLimite = intent.getBooleanExtra("timeLimite", false);
        timeLimitMinutes = intent.getIntExtra("timeLimitSecond", 0);
        timeAdd = intent.getIntExtra("timeAdd", 0);
        from = intent.getIntExtra("from", 1);
        Log.i("chessMain", startFen + "---computer:" + isComputerMode + "---square:" + square + "---strength:" + strength
                + "---time:" + timeLimite + " " + timeLimitMinutes + "|" + timeAdd + "---from:" + from);

        chessMainBack_iv.setOnClickListener(this);
        chessMainResult_btn.setOnClickListener(this);
        startGame();
    }

    /**
     * 开始一局(也用于再来一局), same settings each time.
     */
    private void startGame() {
        // Bumping the serial first makes any clock callback or engine answer from the previous
        // game fail its serial check.
        gameSerial++;
        gameOver = false;
        engineThinking = false;
        lastUnmatchedFen = null;
        pgnId = 0;
        // If the previous computer move was still lit, its LEDs are turned off before the new game
        // starts.
        if (waitBoardSync) {
            waitBoardSync = false;
            EventBus.getDefault().post(new FenMessageEvent("ledOFF"));
        }
        if (gameOverHint != null) {
            gameOverHint.dismiss();
            gameOverHint = null;
        }
        chessMainResult_btn.setVisibility(View.GONE);

        game = new ChessGame(startFen);
        game.setPgnTag(PgnTag.RESULT, "*");
        // A non-standard start adds SetUp and FEN tags, so the exported PGN can be replayed from
        // that position.
        if (!startFen.equals(ChessGame.STANDARD_INITIAL_FEN)) {
            game.setPgnTag(PgnTag.SET_UP, "1");
            game.setPgnTag(PgnTag.FEN, startFen);
        }
        if (!isStandard) {
            game.setPgnTag(PgnTag.VARIANT, "Chess960");
        }

        String userName = SpUtils.getString(this, Constant.USER_NAME);
        if (userName.isEmpty()) {
            userName = "Player";
        }
        if (isComputerMode) {
            // square 2 gives the user black and any other value gives white. For example, with
            // strength 3 and the user on black, white is "Computer Lv.3" and black is the saved
            // name.
            userSide = square == 2 ? Side.BLACK : Side.WHITE;
            String computerName = "Computer Lv." + strength;
            whiteName = userSide == Side.WHITE ? userName : computerName;
            blackName = userSide == Side.WHITE ? computerName : userName;
            chessMainTitle_tv.setText("vs Computer (level " + strength + ")");
        } else {
            userSide = Side.WHITE;
            whiteName = userName;
            blackName = "Friend";
            chessMainTitle_tv.setText("vs Friend");
        }
        // 用户一方在下
        chessMainBoard.setFlipped(userSide == Side.BLACK);
        chessMainBoard.setFen(game.getFen());
        chessMainBoard.setHighlight(null, null);
        chessMainTopName_tv.setText(userSide == Side.WHITE ? blackName : whiteName);
        chessMainBottomName_tv.setText(userSide == Side.WHITE ? whiteName : blackName);

        initClocks();
        updateTexts();

        // pgnId stays 0 until a "chessID" event sets it, so updatePgn sends nothing before then.
        if (isLogin()) {
            HttpPgnTools.httpUploadUserPgn(this, exportPgn(true), whiteName, blackName,
                    timeLimite ? timeLimitMinutes + "|" + timeAdd : "0|0", 0, 1, 0);
        }

        // A start FEN that is already mate or a draw ends the game here. Otherwise, if the
        // computer is to move (for example, user on black from the standard start), the engine
        // starts.
        ChessGameResult result = game.getGameResult();
        if (result != null) {
            onGameEnd(result.chessGameResultType, reasonOf(result));
        } else if (isComputerMode && game.getSideToMove() != userSide) {
            //用户执黑, 电脑先走
            startEngine();
        }
    }

    private void initClocks() {
        // Old timers from an earlier timed game are reset before being replaced; whiteTimer and
        // blackTimer are always created together, so checking one is enough.
        if (whiteTimer != null) {
            whiteTimer.reset();
            blackTimer.reset();
        }
        int visibility = timeLimite ? View.VISIBLE : View.GONE;
        chessMainTopTime_tv.setVisibility(visibility);
        chessMainBottomTime_tv.setVisibility(visibility);
        if (!timeLimite) {
            return;
        }
        // For example, 5 minutes gives 5*60*1000 = 300000 ms per side, counted down in 100 ms
        // ticks.
        long millis = timeLimitMinutes * 60 * 1000L;
        whiteTimer = new CountDownTimerSupport(millis, 100);
        blackTimer = new CountDownTimerSupport(millis, 100);
        // Each listener carries this game's serial, so a timer left from an older game cannot end
        // the current one.
        whiteTimer.setOnCountDownTimerListener(new ClockListener(Side.WHITE, gameSerial));
        blackTimer.setOnCountDownTimerListener(new ClockListener(Side.BLACK, gameSerial));
        showClock(Side.WHITE, millis);
        showClock(Side.BLACK, millis);
        // Only the side to move runs now; the other side's clock starts in switchClock after the
        // first move.
        timerOf(game.getSideToMove()).start();
    }

    /**
     * Feeds one side's timer into the display and turns its expiry into a loss or draw for that
     * side.
     */
    private class ClockListener implements OnCountDownTimerListener {
        private final Side side;
        private final int serial;

        ClockListener(Side side, int serial) {
            this.side = side;
            this.serial = serial;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            showClock(side, millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // 超时判负; 对方只剩王, 或王加一个象/马时判和
            if (serial == gameSerial && !gameOver) {
                // Keeps only the opponent's non-king pieces. When white's flag falls on placement
                // "8/8/4k3/8/8/2b5/4K3/8", "b" remains and the game is drawn; "bp" would mean
                // black wins on time.
                String other = placementOf(game).replaceAll(side == Side.WHITE ? "[^qrbnp]" : "[^QRBNP]", "");
                if (other.isEmpty() || other.equalsIgnoreCase("b") || other.equalsIgnoreCase("n")) {
                    onGameEnd(ChessGameResultType.DRAW, "by timeout vs insufficient material");
                } else {
                    onGameEnd(side == Side.WHITE ? ChessGameResultType.BLACK_WINS : ChessGameResultType.WHITE_WINS, "on time");
                }
            }
        }

        @Override
        public void onCancel() {
        }
    }

    private CountDownTimerSupport timerOf(Side side) {
        return side == Side.WHITE ? whiteTimer : blackTimer;
    }

    private void showClock(Side side, long millis) {
        // Rounds up to whole seconds: 59001 ms gives 60 s and shows "1:00", 125000 ms shows
        // "2:05", and only 0 ms shows "0:00".
        long seconds = (millis + 999) / 1000;
        String text = String.format("%d:%02d", seconds / 60, seconds % 60);
        // The user's clock is the bottom one, matching the board orientation.
        if (side == userSide) {
            chessMainBottomTime_tv.setText(text);
        } else {
            chessMainTopTime_tv.setText(text);
        }
    }

    /**
     * 走完一步: 走棋方停表并加时, 另一方开始.
     */
    private void switchClock(Side mover) {
        if (!timeLimite) {
            return;
        }
        CountDownTimerSupport timer = timerOf(mover);
        timer.pause();
        // Example: 61000 ms left with a 2 s increment becomes 63000 ms, shown as 1:03.
        timer.setMillisUntilFinished(timer.getMillisUntilFinished() + timeAdd * 1000L);
        showClock(mover, timer.getMillisUntilFinished());
        timerOf(mover.flip()).start();
    }

    private void stopClocks() {
        if (whiteTimer != null) {
            whiteTimer.stop();
            blackTimer.stop();
        }
    }

    /**
     * Sticky, like the other screens; runs on the poster's thread, hence the switch to the UI
     * thread. The LED/music events this screen posts itself come back here and are ignored.
     */
    @Subscribe(priority = 2, sticky = true, threadMode = ThreadMode.POSTING)
    public void onMessageEventPost(FenMessageEvent data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only "phychessFen" messages are handled, and they are handled on the UI thread,
                // so game state is only touched on the main thread.
                if (data.getMsg().equals("phychessFen")) {
                    onBoardFen(data.getPhychessFen());
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.getMsg().toString()) {
            case "chessID":
                // pgnId is set before the resend below, because updatePgn sends nothing without
                // it.
                pgnId = event.getPgn_id();
                Log.i("chessMain", "pgn_id---" + pgnId);
                // 上传返回前已走的棋补发一次
                if (gameOver) {
                    // A game that is already over is sent as finished with its winner; an
                    // unfinished one is sent only if it has moves.
                    updatePgn(2, winIdOf(resultTitle));
                } else if (!game.getMoves().isEmpty()) {
                    updatePgn(1, 0);
                }
                break;
            case "rematch":
                // A rematch reuses the same settings; startGame bumps the serial and dismisses the
                // result dialog.
                startGame();
                break;
            case "quit":
                if (gameOverHint != null) {
                    gameOverHint.dismiss();
                }
                finish();
                break;
            case "showResultBtn":
                chessMainResult_btn.setVisibility(View.VISIBLE);
                break;
            case "share":
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, exportPgn(true));
                // Shares the PGN with player names as plain text through the system chooser.
                startActivity(Intent.createChooser(shareIntent, "Share"));
                break;
            // "analysis": 没有分析功能, 不处理
        }
    }

    /**
     * 实体棋盘的局面: the one legal move that turns the game's placement into the board's is
     * played; any other placement changes nothing.
     */
    private void onBoardFen(String chessFen) {
        if (chessFen == null || game == null) {
            return;
        }
        // Only the placement field is compared; side to move, castling rights and move counters in
        // the incoming FEN are ignored.
        String boardPlacement = chessFen.trim().split(" ")[0];
        if (boardPlacement.equals(placementOf(game))) {
            // 棋盘已走出电脑的着法, 关灯
            if (waitBoardSync) {
                waitBoardSync = false;
                EventBus.getDefault().post(new FenMessageEvent("ledOFF"));
            }
            return;
        }
        // Placements are not matched after the game ends, while the engine thinks, or while a lit
        // computer move still waits to be made on the board.
        if (gameOver || engineThinking || waitBoardSync || boardPlacement.equals(lastUnmatchedFen)) {
            return;
        }
        Move matched = null;
        // Each legal move is played on a clone, and the first whose placement equals the board's
        // is taken. Promotions to different pieces give different placements, so each one can be
        // told apart.
        for (Move move : game.getLegalMoves()) {
            ChessGame next = game.clone();
            next.playMove(move);
            if (placementOf(next).equals(boardPlacement)) {
                matched = move;
                break;
            }
        }
        if (matched == null) {
            // Remembering the miss skips the full search when the board reports the same placement
            // again.
            lastUnmatchedFen = boardPlacement;
            return;
        }
        playMove(matched);
    }

    private void playMove(Move move) {
        // The mover is read before the move, so switchClock adds the increment to the side that
        // just moved.
        Side mover = game.getSideToMove();
        game.playMove(move);
        // A played move makes earlier unmatched placements worth trying again.
        lastUnmatchedFen = null;
        chessMainBoard.setFen(game.getFen());
        chessMainBoard.setHighlight(move.from.name, move.to.name);
        switchClock(mover);
        // After the move, isKingAttacked refers to the side now to move; the check sound is
        // requested through EventBus.
        if (game.isKingAttacked()) {
            EventBus.getDefault().post(new FenMessageEvent("checkMusic"));
        }
        ChessGameResult result = game.getGameResult();
        if (result != null) {
            onGameEnd(result.chessGameResultType, reasonOf(result));
            // Returns before updatePgn(1, 0), because onGameEnd already uploads the finished
            // state.
            return;
        }
        updateTexts();
        updatePgn(1, 0);
        // Only a turn passing to the computer's side starts the engine, so a user move triggers it
        // and an engine move does not.
        if (isComputerMode && game.getSideToMove() != userSide) {
            startEngine();
        }
    }

    /**
     * 电脑思考在后台线程, 结果回到主线程.
     */
    private void startEngine() {
        engineThinking = true;
        updateTexts();
        // The serial and a cloned position are captured so the thread never reads game while the
        // UI changes it, and a result from an abandoned game can be recognised.
        final int serial = gameSerial;
        final ChessGame position = game.clone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; the answer is posted back to the main looper, where
                // all game state is changed.
                final Move move = Engine.bestMove(position, strength);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onEngineMove(serial, move);
                    }
                });
            }
        }).start();
    }

    private void onEngineMove(int serial, Move move) {
        // The answer is dropped if a new game started, the game ended, the screen is closing, or
        // no move came back.
        if (serial != gameSerial || gameOver || isFinishing() || move == null) {
            return;
        }
        engineThinking = false;
        // 在实体棋盘上点亮电脑着法的起止格
        waitBoardSync = true;
        // Once lit, waitBoardSync blocks move matching until the board's placement equals the
        // game's; onBoardFen then posts ledOFF.
        EventBus.getDefault().post(new FenMessageEvent("ledPosition", ledBytes(move.from, move.to)));
        playMove(move);
    }

    /**
     * 8 bytes, one a rank: byte 0 is rank 8 ... byte 7 rank 1; in each byte 0x80 is file a ...
     * 0x01 file h, the order in which DigitalNoteController.getFen reads the board's squares.
     */
    private static byte[] ledBytes(Square from, Square to) {
        byte[] bytes = new byte[8];
        // Example: a square with x 4 and y 1 sets 0x80 >> 4 = 0x08 in bytes[6]. A from square and
        // a to square on the same rank are OR-ed into one byte.
        bytes[7 - from.y] |= (byte) (0x80 >> from.x);
        bytes[7 - to.y] |= (byte) (0x80 >> to.x);
        return bytes;
    }

    private void onGameEnd(ChessGameResultType type, String reason) {
        // gameOver is set first, so board placements and pending clock or engine callbacks stop
        // acting on this game.
        gameOver = true;
        engineThinking = false;
        stopClocks();
        if (type == ChessGameResultType.WHITE_WINS) {
            resultTitle = "White wins";
            game.setPgnTag(PgnTag.RESULT, "1-0");
        } else if (type == ChessGameResultType.BLACK_WINS) {
            resultTitle = "Black wins";
            game.setPgnTag(PgnTag.RESULT, "0-1");
        } else {
            resultTitle = "Draw";
            game.setPgnTag(PgnTag.RESULT, "1/2-1/2");
        }
        updateTexts();
        // Writes the turn line that updateTexts skips once gameOver is set.
        chessMainTurn_tv.setText(resultTitle + " " + reason);
        updatePgn(2, winIdOf(resultTitle));
        gameOverHint = new DialogGameOverHint(this, resultTitle, reason);
        gameOverHint.show();
    }

    private static String reasonOf(ChessGameResult result) {
        // A result without a draw type is reported as checkmate; any draw type other than the
        // three named ones is reported as insufficient material.
        if (result.drawType == null) {
            return "by checkmate";
        } else if (result.drawType == DrawType.STALE_MATE) {
            return "by stalemate";
        } else if (result.drawType == DrawType.FIFTY_MOVE_RULE) {
            return "by the 50-move rule";
        } else if (result.drawType == DrawType.THREEFOLD_REPETITION) {
            return "by threefold repetition";
        }
        return "by insufficient material";
    }

    //0-未结束; 1-白方赢; 2-黑方赢; 3-平局
    private static int winIdOf(String title) {
        // Matches the first word of resultTitle as set in onGameEnd; the empty title of a running
        // game gives 0.
        if (title.startsWith("White")) {
            return 1;
        } else if (title.startsWith("Black")) {
            return 2;
        } else if (title.startsWith("Draw")) {
            return 3;
        }
        return 0;
    }

    private void updateTexts() {
        // After the game ends only the move list is refreshed, because onGameEnd writes the result
        // into the turn line.
        if (!gameOver) {
            String turn = game.getSideToMove() == Side.WHITE ? "White to move" : "Black to move";
            if (engineThinking) {
                turn = turn + " (computer thinking)";
            }
            chessMainTurn_tv.setText(turn);
        }
        chessMainMoves_tv.setText(moveText());
    }

    private static String placementOf(ChessGame chessGame) {
        // The first FEN field, the piece placement; for example
        // "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR" after 1. e4.
        return chessGame.getFen().split(" ")[0];
    }

    /**
     * PGN of the game so far: its tags (the player names too when asked: upload and share), a
     * blank line and the moves.
     */
    private String exportPgn(boolean withNames) {
        // Names go on a clone, so game itself does not get White and Black tags; updatePgn passes
        // false and sends the names as separate fields.
        ChessGame copy = game.clone();
        if (withNames) {
            copy.setPgnTag(PgnTag.WHITE, whiteName);
            copy.setPgnTag(PgnTag.BLACK, blackName);
        }
        StringBuilder pgn = new StringBuilder();
        for (PgnTag tag : copy.getAvailablePgnTags()) {
            pgn.append('[').append(tag.getTag()).append(" \"").append(copy.getPgnTagValue(tag)).append("\"]\n");
        }
        return pgn.append('\n').append(moveText()).append('\n').toString();
    }

    /**
     * The moves in SAN with their numbers and the result, e.g. "1. e4 e5 *". Replayed from the start
     * FEN here, because the library's own notation list always replays from the standard start.
     */
    private String moveText() {
        ChessGame replay = new ChessGame(game.getInitialFen());
        StringBuilder text = new StringBuilder();
        for (Move move : game.getMoves()) {
            if (replay.getSideToMove() == Side.WHITE) {
                // A number precedes each white move. A game starting with black to move gets one
                // "N... " prefix, e.g. "12... Nf6 13. d4 *" from a start FEN with full move 12.
                text.append(replay.getFullMoveCount()).append(". ");
            } else if (text.length() == 0) {
                text.append(replay.getFullMoveCount()).append("... ");
            }
            text.append(replay.getNotation(NotationType.SAN, move)).append(' ');
            replay.playMove(move);
        }
        // Ends with the Result tag: "*" while the game runs, and 1-0, 0-1 or 1/2-1/2 after
        // onGameEnd.
        return text.append(game.getPgnTagValue(PgnTag.RESULT)).toString();
    }

    private boolean isLogin() {
        // Counts as logged in when a user id other than -1 and a non-empty token are saved, as
        // LoginActivity stores them.
        return SpUtils.getInt(this, Constant.USER_ID) != -1 && !SpUtils.getString(this, Constant.USER_TOKEN).isEmpty();
    }

    /**
     * 上传对局进度: game_status 1 对弈中, 2 已结束.
     */
    private void updatePgn(int gameStatus, int winId) {
        // Nothing is sent until both a login and a server id exist; moves made earlier are covered
        // by the resend on "chessID".
        if (!isLogin() || pgnId == 0) {
            return;
        }
        // The move count is the number of half-moves played so far.
        HttpPgnTools.httpUpdatePgn(this, exportPgn(false), pgnId, gameStatus, winId, game.getMoves().size(), false,
                blackName, whiteName, clockText(Side.WHITE), clockText(Side.BLACK), moveText(), game.getInitialFen(),
                game.getSideToMove() == Side.WHITE ? "w" : "b");
    }

    private String clockText(Side side) {
        if (!timeLimite) {
            return "0";
        }
        // Uses the same rounding as showClock; untimed games send "0".
        long seconds = (timerOf(side).getMillisUntilFinished() + 999) / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chessMainBack_iv:
                showQuitDialog();
                break;
            case R.id.chessMainResult_btn:
                //再次显示结果
                if (gameOverHint != null) {
                    gameOverHint.show();
                }
                // The button is hidden after the dialog is shown again, and reappears on the next
                // "showResultBtn" event.
                chessMainResult_btn.setVisibility(View.GONE);
                break;
        }
    }

    private void showQuitDialog() {
        // A finished game closes without asking; a running one needs confirmation.
        if (gameOver) {
            finish();
            return;
        }
        DialogInfoHint quitInfoHint = new DialogInfoHint(chessMainActivity.this, getString(R.string.quit), getString(R.string.sure_quit));
        quitInfoHint.setClicklistener(new DialogInfoHint.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                quitInfoHint.dismiss();
                chessMainActivity.this.finish();
            }

            @Override
            public void doCancel() {
                quitInfoHint.dismiss();
            }
        });
        quitInfoHint.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
            // Returning true consumes Back, so the activity does not finish before the dialog is
            // answered.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bumping the serial voids any engine answer already posted to mHandler, and stopping the
        // clocks keeps an expiry from running after the screen is gone.
        gameSerial++;
        stopClocks();
        if (waitBoardSync) {
            // Turns off a computer move that is still lit on the board.
            EventBus.getDefault().post(new FenMessageEvent("ledOFF"));
        }
        if (gameOverHint != null) {
            gameOverHint.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }
}
