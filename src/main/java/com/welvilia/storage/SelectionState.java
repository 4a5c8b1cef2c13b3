package com.welvilia.storage;

import java.util.Set;
import java.util.TreeSet;

/**
 * The multi-selection of a recording list: startSelecting() starts the selection mode, isSelecting()
 * tells whether it is on, and the chosen rows are kept by adapter position.
 */
public class SelectionState {
    private final Set<Integer> positions = new TreeSet<>();
    private boolean active;

    public void startSelecting() {
        active = true;
    }

    public boolean isSelecting() {
        return active;
    }

    public void select(int position) {
        positions.add(position);
    }

    public void deselect(int position) {
        positions.remove(position);
    }

    public boolean isSelected(int position) {
        return positions.contains(position);
    }

    public void clearSelection() {
        positions.clear();
        active = false;
    }

    public int getSelectedCount() {
        return positions.size();
    }

    public int size() {
        return positions.size();
    }

    public Set<Integer> getSelectedIds() {
        return positions;
    }

    public Set<Integer> getPositions() {
        return positions;
    }
}
