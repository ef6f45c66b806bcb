/*
 * Gson fills these lists; either one is null when its key is absent.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The ids the server has deleted, among those the app sent.
 */
public class DeletedIds {
    public ArrayList<Integer> jsonIdList;
    public ArrayList<Integer> catalogIdList;
}
