/*
 * Draws a chess position given as FEN text. setFen parses the placement into an 8x8 char grid, and
 * onDraw paints the squares, any highlighted pair and each piece glyph from that grid. setFlipped
 * and setHighlight only change drawing state and request a redraw. onMeasure keeps the view
 * square, and the square size follows its smaller side.
 */
package org.renvitix.pendo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

/**
 * 棋盘显示: draws the placement part of a FEN on 8x8 squares, pieces as Unicode chess glyphs in
 * the default typeface. White is at the bottom unless flipped. Square view.
 */
public class ChessBoardPlay extends View {

    private static final int LIGHT_COLOR = 0xFFF0D9B5;
    private static final int DARK_COLOR = 0xFFB58863;
    private static final int HIGHLIGHT_COLOR = 0x80F6F669;
    /**
     * The same index in PIECES and GLYPHS means the same piece; indices 0-5 are white and 6-11 are
     * black.
     */
    private static final String PIECES = "KQRBNPkqrbnp";
    private static final String GLYPHS = "♔♕♖♗♘♙♚♛♜♝♞♟";

    // board[row][col], row 0 = 第8横线, col 0 = a列
    private final char[][] board = new char[8][8];
    private String placement = "8/8/8/8/8/8/8/8";
    private boolean flipped = false;
    private String highlightFrom;
    private String highlightTo;

    private final Paint squarePaint = new Paint();
    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChessBoardPlay(Context context) {
        this(context, null);
    }

    public ChessBoardPlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        piecePaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Full FEN or just the placement; redraws. */
    public void setFen(String fen) {
        // Keeps only the first space-separated field; fen must not be null.
        placement = fen.trim().split(" ")[0];
        int row = 0, col = 0;
        for (char[] r : board) {
            // A blank is not in PIECES, so onDraw leaves these squares empty.
            Arrays.fill(r, ' ');
        }
        for (char c : placement.toCharArray()) {
            if (c == '/') {
                row++;
                col = 0;
            } else if (Character.isDigit(c)) {
                // A digit skips that many empty files, e.g. "3p4" puts a black pawn on the d-file.
                col += c - '0';
            } else {
                // Excess ranks or files are ignored rather than written out of bounds.
                if (row < 8 && col < 8) {
                    board[row][col] = c;
                }
                col++;
            }
        }
        invalidate();
    }

    /** The placement last set, "8/8/..." form. */
    public String getFen() {
        return placement;
    }

    /** true: black at the bottom. */
    public void setFlipped(boolean blackAtBottom) {
        flipped = blackAtBottom;
        invalidate();
    }

    /** Tints the two squares ("e2", "e4"); null clears. */
    public void setHighlight(String from, String to) {
        highlightFrom = from;
        highlightTo = to;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // When one axis has no size limit, it takes the other axis's size.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            w = h;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            h = w;
        }
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each square is an eighth of the smaller side, e.g. 100 px on an 800 px board.
        float sq = Math.min(getWidth(), getHeight()) / 8f;
        piecePaint.setTextSize(sq * 0.8f);
        Paint.FontMetrics fm = piecePaint.getFontMetrics();
        // ascent is negative, so this moves the baseline down by half the text height and centres
        // the glyph on cy.
        float textOffset = -(fm.ascent + fm.descent) / 2;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                // 翻转时黑方在下
                int x = flipped ? 7 - col : col;
                int y = flipped ? 7 - row : row;
                float left = x * sq, top = y * sq;
                // Colour follows the board square, not the screen cell, so a1 (row 7, col 0) stays
                // dark either way.
                squarePaint.setColor((row + col) % 2 == 0 ? LIGHT_COLOR : DARK_COLOR);
                canvas.drawRect(left, top, left + sq, top + sq, squarePaint);
                String name = "" + (char) ('a' + col) + (char) ('8' - row);
                if (name.equals(highlightFrom) || name.equals(highlightTo)) {
                    squarePaint.setColor(HIGHLIGHT_COLOR);
                    canvas.drawRect(left, top, left + sq, top + sq, squarePaint);
                }
                int p = PIECES.indexOf(board[row][col]);
                if (p < 0) {
                    continue;
                }
                float cx = left + sq / 2, cy = top + sq / 2 + textOffset;
                // 白子: 先用实心字形填白色, 再画空心字形的黑色轮廓
                if (p < 6) {
                    piecePaint.setColor(0xFFFFFFFF);
                    // Index p + 6 is the solid black glyph of the same piece.
                    canvas.drawText(GLYPHS.substring(p + 6, p + 7), cx, cy, piecePaint);
                }
                piecePaint.setColor(0xFF000000);
                // For white this is the outline glyph drawn over the fill; for black it is the
                // solid glyph.
                canvas.drawText(GLYPHS.substring(p, p + 1), cx, cy, piecePaint);
            }
        }
    }
}
