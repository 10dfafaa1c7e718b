package com.elbeno.xbrl.uitools.errors;

/**
 * Holds a preferred height for each table cell. The height of a row is the tallest cell, clamped
 * to [minimum, maximum].
 */
public class TextAreaRendererGroup 
{

	// - M E M B E R   V A R I A B L E S ---------------------------------------
	private int[][] heights;
	private int minimum;
	private int maximum;

	// - C O N S T R U C T ------------------------------------------------------
	/**
	 * Constructs a new <code>TextAreaRendererGroup</code> with the given
	 * # of rows and columns.
	 */
	public TextAreaRendererGroup( int rows, int cols )
	{
		this.heights = new int[rows][cols];
		this.minimum = 0;
		// No upper limit until setMaximum is called.
		this.maximum = Integer.MAX_VALUE;
	}

	// -------------------------------------------------------------------------

	/**
	 * Returns the minimum.
	 */
	public int getMinimum()
	{
		return minimum;
	}

	/**
	 * Sets the minimum.
	 */
	public void setMinimum( int minimum )
	{
		if ( minimum < 0 )
		{
			throw new IllegalArgumentException( "minimum less than 0: " + minimum );
		}

		// Not checked against maximum. If minimum exceeds maximum, getRowHeight returns maximum.
		this.minimum = minimum;
	}

	/**
	 * Returns the maximum.
	 */
	public int getMaximum()
	{
		return maximum;
	}

	/**
	 * Sets the maximum.
	 */
	public void setMaximum( int maximum )
	{
		if ( maximum < 0 )
		{
			throw new IllegalArgumentException( "maximum less than 0: " + maximum );
		}

		this.maximum = maximum;
	}

	/**
	 * Returns the height.
	 */
	public int getHeight( int row, int column )
	{
		if ( row < 0 )
		{
			throw new IllegalArgumentException( "row less than 0: " + row );
		}

		if ( column < 0 )
		{
			throw new IllegalArgumentException( "col less than 0: " + column );
		}

		try
		{
			return (this.heights[row][column]);
		}
		catch ( ArrayIndexOutOfBoundsException ex )
		{
			// A cell outside the stored grid reads as -1, not as an exception.
			return ( -1);
		}
	}

	/**
	 * Sets the height.
	 */
	public void setHeight( int row, int column, int height )
	{
		if ( row < 0 )
		{
			throw new IllegalArgumentException( "row less than 0: " + row );
		}

		if ( column < 0 )
		{
			throw new IllegalArgumentException( "col less than 0: " + column );
		}

		if ( height < 0 )
		{
			throw new IllegalArgumentException( "height less than 0: " + height );
		}

		// The grid grows on demand. An existing short row is widened to column + 1.
		if ( row < this.heights.length )
		{
			if ( column < this.heights[row].length )
			{
				this.heights[row][column] = height;
			}
			else
			{
				int[] temp = new int[column + 1];
				System.arraycopy( this.heights[row], 0, temp, 0, this.heights[row].length );
				temp[column] = height;

				this.heights[row] = temp;
			}
		}
		else
		{
			// New rows get length column + 1. A 2x3 grid after setHeight(4, 1, h) keeps rows 0-1
			// at length 3, while rows 2-4 have length 2.
			int[][] temp = new int[row + 1][column + 1];
			System.arraycopy( this.heights, 0, temp, 0, this.heights.length );
			temp[row][column] = height;

			this.heights = temp;
		}
	}

	/**
	 * Retrieves the row height.
	 */
	public int getRowHeight( int row )
	{
		if ( row < 0 )
		{
			throw new IllegalArgumentException( "row less than 0: " + row );
		}

		if ( row < this.heights.length )
		{
			int height = 0;
			for ( int i = 0; i < this.heights[row].length; i++ )
			{
				height = Math.max( height, this.heights[row][i] );
			}

			// Cells 12, 30 and 18 with minimum 20 and maximum 25 give 25.
			return (Math.min( Math.max( height, this.minimum ), this.maximum ));
		}
		else
		{
			// Callers must handle -1 for a row that was never stored.
			return ( -1);
		}
	}
}
