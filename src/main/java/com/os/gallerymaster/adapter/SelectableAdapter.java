/*
 * Base RecyclerView adapter that tracks which adapter positions are selected in a
 * SparseBooleanArray. It answers count and membership queries, toggles single positions, and
 * shifts selections after an insertion, refreshing the view after each change.
 */
package com.os.gallerymaster.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	/**
	 * Only true entries are stored, because deselecting deletes the key, so size() equals the
	 * number of selected positions.
	 */
	private SparseBooleanArray selectedItems;

	public SelectableAdapter() {
		selectedItems = new SparseBooleanArray();
	}

	public int getSelectedCount() {
		return selectedItems.size();
	}

	
	public boolean isSelected(int position) {
		// Builds the full position list on each call, so the cost grows with the number of
		// selections.
		return getSelectedPositions().contains(position);
	}

	
	public ArrayList<Integer> getSelectedPositions() {
		ArrayList<Integer> selectedPositions = new ArrayList<>(selectedItems.size());
		for (int i = 0; i < selectedItems.size(); ++i) {
			selectedPositions.add(selectedItems.keyAt(i));
		}
		return selectedPositions;
	}

	
	public void toggleSelection(int position) {
		if (selectedItems.get(position, false)) {
			selectedItems.delete(position);
		} else {
			selectedItems.put(position, true);
		}
		notifyItemChanged(position);
	}

	
	/**
	 * Positions at or after insertedAt move up by one; with insertedAt 1, selections {0, 2} become
	 * {0, 3}.
	 */
	protected void shiftSelectionsAfterInsert(int insertedAt) {
		List<Integer> newSelectedPositions = getSelectedPositions();
		selectedItems.clear();
		for (Integer position : newSelectedPositions) {
			if (position < insertedAt) {
				selectedItems.put(position, true);
			} else {
				selectedItems.put(position + 1, true);
			}
		}
		notifyDataSetChanged();
	}
}
