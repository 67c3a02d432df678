/**
 * Slot tables: int arrays whose free entries hold -1979.
 */
final class Slots
{
	/**
	 * No used slot may ever hold this value, or it would read as free.
	 */
	static final int EMPTY = -1979;

	/** Frees every slot of the table. */
	static final void clear(int[] table)
	{
		for (int i = table.length - 1; i >= 0; i--)
		{
			table[i] = EMPTY;
		}
	}

	/** Puts value in the first free slot; returns that slot, or -1 when the table is full. */
	static final int add(int[] table, int value)
	{
		for (int i = 0; i < table.length; i++)
		{
			if (table[i] == EMPTY)
			{
				table[i] = value;
				return i;
			}
		}
		return -1;
	}

	/** Counts the slots in use. */
	static final int countUsed(int[] table)
	{
		int n = 0;
		for (int i = table.length - 1; i >= 0; i--)
		{
			if (table[i] != EMPTY)
			{
				n++;
			}
		}
		return n;
	}

	/** The value of the index-th slot in use. */
	static final int usedAt(int[] table, int index)
	{
		for (int i = 0; i < table.length; i++)
		{
			// Index counts down only over used slots, so 0 gives the first one in use; an index
			// past the last gives EMPTY.
			if (table[i] != EMPTY && index-- == 0)
			{
				return table[i];
			}
		}
		return EMPTY;
	}
}
