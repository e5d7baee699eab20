/*
 * Stand-in for an outside chess engine (a UCI program such as Stockfish is what a real build would
 * run): a small replacement written from this project's callers, not a port of any engine. It picks
 * one legal move of the position with a plain material search (alpha-beta, at most three plies) over the served chessgame library.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.board.Piece;
import io.github.wolfraam.chessgame.board.PieceType;
import io.github.wolfraam.chessgame.board.Side;
import io.github.wolfraam.chessgame.board.Square;
import io.github.wolfraam.chessgame.move.Move;

/**
 * strength 1..8: 1 plays a random legal move; 2..3 search one ply, 4..6 two plies, 7..8 three
 * plies, material with a small bonus for central minor pieces and pawns. Below 5 a random margin blurs equal-ish moves; a mate is never blurred
 * away, so a mate in one is always found from strength 2. From 5 on the choice is deterministic.
 */
public class Engine {

    private static final int MATE = 100000;
    private static final Random random = new Random();

    /**
     * Returns null when the side to move has no legal move.
     */
    public static Move bestMove(ChessGame game, int strength) {
        List<Move> moves = sortedMoves(game);
        if (moves.isEmpty()) {
            return null;
        }
        if (strength <= 1) {
            return moves.get(random.nextInt(moves.size()));
        }
        int depth = strength <= 3 ? 1 : (strength <= 6 ? 2 : 3);
        // 较低等级加随机扰动
        int noise = strength < 5 ? (5 - strength) * 60 : 0;
        Move best = null;
        int bestScore = Integer.MIN_VALUE;
        for (Move move : moves) {
            ChessGame next = game.clone();
            next.playMove(move);
            int score = -search(next, depth - 1, -MATE * 2, MATE * 2, 1);
            if (noise > 0 && Math.abs(score) < MATE / 2) {
                score += random.nextInt(noise + 1);
            }
            if (score > bestScore) {
                bestScore = score;
                best = move;
            }
        }
        return best;
    }

    /**
     * Negamax with alpha-beta, score from the view of the side to move in game.
     */
    private static int search(ChessGame game, int depth, int alpha, int beta, int ply) {
        List<Move> moves = sortedMoves(game);
        if (moves.isEmpty()) {
            // 将死或逼和
            return game.isKingAttacked() ? -(MATE - ply) : 0;
        }
        if (depth <= 0) {
            return material(game);
        }
        int best = -MATE * 2;
        for (Move move : moves) {
            ChessGame next = game.clone();
            next.playMove(move);
            int score = -search(next, depth - 1, -beta, -alpha, ply + 1);
            if (score > best) {
                best = score;
            }
            if (best > alpha) {
                alpha = best;
            }
            if (alpha >= beta) {
                break;
            }
        }
        return best;
    }

    private static int material(ChessGame game) {
        int sum = 0;
        for (Square square : game.getOccupiedSquares()) {
            Piece piece = game.getPiece(square);
            int value = value(piece);
            // 中心格小加分
            if (piece.pieceType == PieceType.KNIGHT || piece.pieceType == PieceType.BISHOP || piece.pieceType == PieceType.PAWN) {
                value += (14 - Math.abs(2 * square.x - 7) - Math.abs(2 * square.y - 7)) * 2;
            }
            sum += piece.side == Side.WHITE ? value : -value;
        }
        return game.getSideToMove() == Side.WHITE ? sum : -sum;
    }

    private static int value(Piece piece) {
        switch (piece.pieceType) {
            case PAWN:
                return 100;
            case KNIGHT:
            case BISHOP:
                return 300;
            case ROOK:
                return 500;
            case QUEEN:
                return 900;
            default:
                return 0;
        }
    }

    /**
     * Legal moves in a fixed order (captures first, then by name), so equal scores always pick
     * the same move.
     */
    private static List<Move> sortedMoves(final ChessGame game) {
        List<Move> moves = new ArrayList<>(game.getLegalMoves());
        Collections.sort(moves, new Comparator<Move>() {
            @Override
            public int compare(Move a, Move b) {
                int ca = game.getPiece(a.to) != null ? 0 : 1;
                int cb = game.getPiece(b.to) != null ? 0 : 1;
                if (ca != cb) {
                    return ca - cb;
                }
                return a.toString().compareTo(b.toString());
            }
        });
        return moves;
    }
}
