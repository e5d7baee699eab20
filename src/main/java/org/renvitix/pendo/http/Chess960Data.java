package org.renvitix.pendo.http;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Chess960 起始局面. getChess960Fen returns a new random start position on every call.
 */
public class Chess960Data {

    private final Random random = new Random();

    public Chess960Data() {
    }

    /**
     * Random Chess960 start position as a full FEN, e.g.
     * "bnrqkrnb/pppppppp/8/8/8/8/PPPPPPPP/BNRQKRNB w KQkq - 0 1". The bishops stand on squares of
     * opposite colour, the king between the two rooks, and black mirrors white.
     */
    public String getChess960Fen() {
        char[] row = new char[8];
        // 两个象分别在深色格和浅色格
        row[2 * random.nextInt(4)] = 'B';
        row[2 * random.nextInt(4) + 1] = 'B';
        placeOnRandomEmpty(row, 'Q');
        placeOnRandomEmpty(row, 'N');
        placeOnRandomEmpty(row, 'N');
        // 剩下三个格从左到右依次为 车、王、车
        char[] rest = {'R', 'K', 'R'};
        int r = 0;
        for (int i = 0; i < 8; i++) {
            if (row[i] == 0) {
                row[i] = rest[r++];
            }
        }
        String white = new String(row);
        return white.toLowerCase() + "/pppppppp/8/8/8/8/PPPPPPPP/" + white + " w KQkq - 0 1";
    }

    private void placeOnRandomEmpty(char[] row, char piece) {
        List<Integer> empty = new ArrayList<>();
        for (int i = 0; i < row.length; i++) {
            if (row[i] == 0) {
                empty.add(i);
            }
        }
        row[empty.get(random.nextInt(empty.size()))] = piece;
    }
}
