/*
 * Opening-book contract: report whether it is enabled, accept options, and list entries for a
 * position.
 */
package org.renvitix.pendo.book;

import java.util.ArrayList;

import org.renvitix.pendo.gamelogic.Position;

interface IOpeningBook
{
    boolean enabled();

    void setOptions(BookOptions options);

    ArrayList<DroidBook.BookEntry> getBookEntries(Position pos);

}
