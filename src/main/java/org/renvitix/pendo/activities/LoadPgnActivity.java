/*
 * Replays a chess game move by move. onCreate shows the standard start position as ply 0, then
 * either shows the PGN input box or loads the game passed in the extra. loadGame parses the text
 * with PGNImporter, replays the first game to record each position and numbered SAN move, and
 * replaces the shown game only when parsing succeeds. After a load, fens holds one more entry than
 * moves and sans; ply stays between 0 and moves.size(), and showPly draws the board and move list
 * for it.
 */
package org.renvitix.pendo.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.board.Side;
import io.github.wolfraam.chessgame.move.Move;
import io.github.wolfraam.chessgame.notation.NotationType;
import io.github.wolfraam.chessgame.pgn.PGNImporter;
import io.github.wolfraam.chessgame.pgn.PgnTag;
import io.github.wolfraam.chessgame.util.Consumer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.renvitix.pendo.R;
import org.renvitix.pendo.view.ChessBoardPlay;

/**
 * 棋谱回放. Extra "from": 0 = my games list, the PGN text comes in "pgnUrl"; 2 = study dialog,
 * the user pastes a PGN into the input box and loads it. Prev/next step through the moves.
 */
public class LoadPgnActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.loadPgnBack_iv)
    ImageView loadPgnBack_iv;
    @BindView(R.id.loadPgnBoard)
    ChessBoardPlay loadPgnBoard;
    @BindView(R.id.loadPgnWhite_tv)
    TextView loadPgnWhite_tv;
    @BindView(R.id.loadPgnBlack_tv)
    TextView loadPgnBlack_tv;
    @BindView(R.id.loadPgnMoves_tv)
    TextView loadPgnMoves_tv;
    @BindView(R.id.loadPgnPrev_btn)
    Button loadPgnPrev_btn;
    @BindView(R.id.loadPgnNext_btn)
    Button loadPgnNext_btn;
    @BindView(R.id.loadPgnInput_et)
    EditText loadPgnInput_et;
    @BindView(R.id.loadPgnLoad_btn)
    Button loadPgnLoad_btn;

    // fens.get(i) = 第i步后的局面, 0 = 开始局面
    private List<String> fens = new ArrayList<>();
    private List<String> sans = new ArrayList<>();   // 着法列表 (SAN, 带步数)
    private List<Move> moves = new ArrayList<>();
    /**
     * Index into fens; ply 0 is the start position, ply n is the position after move n.
     */
    private int ply = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_pgn);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        ImmersionBar.with(this).statusBarColor(R.color.titleBar_color).init();
        loadPgnBack_iv.setOnClickListener(this);
        loadPgnPrev_btn.setOnClickListener(this);
        loadPgnNext_btn.setOnClickListener(this);
        loadPgnLoad_btn.setOnClickListener(this);

        // Gives showPly a position to draw before any game is loaded.
        fens.add(ChessGame.STANDARD_INITIAL_FEN);
        showPly();
        if (getIntent().getIntExtra("from", 0) == 2) {
            // 导入棋谱: 显示输入框
            loadPgnInput_et.setVisibility(View.VISIBLE);
            loadPgnLoad_btn.setVisibility(View.VISIBLE);
        } else {
            loadPgnInput_et.setVisibility(View.GONE);
            loadPgnLoad_btn.setVisibility(View.GONE);
            // A missing extra makes pgn null; the exception inside loadGame is caught and ends in
            // the "Invalid PGN" toast.
            loadGame(getIntent().getStringExtra("pgnUrl"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loadPgnBack_iv:
                finish();
                break;
            case R.id.loadPgnPrev_btn:
                // Stops at the start position.
                if (ply > 0) {
                    ply--;
                    showPly();
                }
                break;
            case R.id.loadPgnNext_btn:
                // Stops at the last move; moves.size() is the last valid ply.
                if (ply < moves.size()) {
                    ply++;
                    showPly();
                }
                break;
            case R.id.loadPgnLoad_btn:
                // A failed load keeps the game already shown.
                loadGame(loadPgnInput_et.getText().toString());
                break;
        }
    }

    /** Reads the first game of the PGN; if it doesn't parse, a toast and nothing changes. */
    private void loadGame(String pgn) {
        final List<ChessGame> games = new ArrayList<>();
        // A one-element array lets the anonymous consumers set the flag.
        final boolean[] error = {false};
        // Built on the side and assigned only on success, so a failure leaves the shown game
        // untouched.
        List<String> newFens = new ArrayList<>();
        List<String> newSans = new ArrayList<>();
        try {
            // PGNImporter 要求先有标签, 且只在结果 (1-0, 0-1, 1/2-1/2, *) 处结束一局: 缺的补上
            if (!pgn.trim().startsWith("[")) {
                // Example: "1. e4 e5" becomes "[Event \"?\"]\n\n1. e4 e5 *" after this and the
                // next check.
                pgn = "[Event \"?\"]\n\n" + pgn;
            }
            // (?s) lets . match across newlines, so the check looks only at the end of the whole
            // trimmed text.
            if (!pgn.trim().matches("(?s).*(1-0|0-1|1/2-1/2|\\*)")) {
                pgn = pgn + " *";
            }
            PGNImporter importer = new PGNImporter();
            importer.setOnGame(new Consumer<ChessGame>() {
                @Override
                public void accept(ChessGame game) {
                    games.add(game);
                }
            });
            importer.setOnError(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    error[0] = true;
                }
            });
            // 未知标签 (ToPlay 等) 只是警告
            importer.setOnWarning(new Consumer<String>() {
                @Override
                public void accept(String s) {
                }
            });
            // games and error are read right after run returns.
            importer.run(new ByteArrayInputStream(pgn.getBytes(StandardCharsets.UTF_8)));
            if (!error[0] && !games.isEmpty()) {
                // 从开始局面重走一遍, 记下每步的 SAN 和局面
                ChessGame replay = new ChessGame(games.get(0).getInitialFen());
                newFens.add(replay.getFen());
                for (Move move : games.get(0).getMoves()) {
                    // 白方走时加步数 "1. e4", 黑方先走时 "1... e5"
                    String number = "";
                    // Example: from a position with black to move, e5 then Nf3 give "1... e5" and
                    // "2. Nf3"; later black moves get no number.
                    if (replay.getSideToMove() == Side.WHITE) {
                        number = replay.getFullMoveCount() + ". ";
                    } else if (newSans.isEmpty()) {
                        number = replay.getFullMoveCount() + "... ";
                    }
                    newSans.add(number + replay.getNotation(NotationType.SAN, move));
                    // The SAN is taken before playMove because it depends on the position before
                    // the move.
                    replay.playMove(move);
                    newFens.add(replay.getFen());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error[0] = true;
        }
        if (error[0] || games.isEmpty()) {
            Toast.makeText(this, "Invalid PGN", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any games after the first are ignored.
        ChessGame game = games.get(0);
        fens = newFens;
        sans = newSans;
        // Has the same length as newSans; showPly reads moves.get(ply - 1) for the highlight.
        moves = game.getMoves();
        ply = 0;
        loadPgnWhite_tv.setText(game.getPgnTagValue(PgnTag.WHITE));
        loadPgnBlack_tv.setText(game.getPgnTagValue(PgnTag.BLACK));
        showPly();
    }

    /** Board at the current ply, last move tinted, and the move list with the current move marked. */
    private void showPly() {
        loadPgnBoard.setFen(fens.get(ply));
        if (ply > 0) {
            Move move = moves.get(ply - 1);
            // Square enum names are lowercased with Locale.US, so the result doesn't change under
            // locales with special case rules.
            loadPgnBoard.setHighlight(move.from.name().toLowerCase(Locale.US), move.to.name().toLowerCase(Locale.US));
        } else {
            // At ply 0 no move has been played, so the highlight is cleared.
            loadPgnBoard.setHighlight(null, null);
        }
        // "1. e4 e5 2. Nf3 ..."
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < sans.size(); i++) {
            int start = text.length();
            text.append(sans.get(i));
            // sans.get(i) is the move leading to fens.get(i + 1), so the move just played is at
            // ply - 1; at ply 0 nothing is marked.
            if (i == ply - 1) {
                text.setSpan(new BackgroundColorSpan(0xFFF6F669), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text.append(" ");
        }
        loadPgnMoves_tv.setText(text);
    }
}
