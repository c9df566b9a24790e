/*
 * Orders integer indices by the strings they point to in names, so sorting the array from
 * createIndices gives a sorted view of names without moving the names themselves.
 */
package app.bible.ui;

import java.util.Comparator;

public class IndexComparator implements Comparator<Integer> {
    private final String[] names;

    public IndexComparator(String[] names) {
        this.names = names;
    }

    @Override
    public int compare(Integer o1, Integer o2) {
        return names[o1].compareTo(names[o2]);
    }

    public Integer[] createIndices() {
        Integer[] indices = new Integer[names.length];
        for(int i = 0; i < names.length; i++) indices[i] = i;
        return indices;
    }
}
