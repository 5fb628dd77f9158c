/*
 * Gson-mapped model of a bar of tiled images: a list of TiledImgItem entries plus a ratio and row
 * and column spacing, exposed through plain getters and setters.
 */
package cn.garmevio.photo.data.model.template.tiledimg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TiledImgBar
{
	/**
	 * Only items has an explicit JSON name; ratio, rowlSpace and columnSpace carry no annotation,
	 * so Gson matches them by their field names exactly as spelled.
	 */
	@SerializedName("items") private List<TiledImgItem> items;
	private double                                      ratio;
	private int                                         rowlSpace;
	private int                                         columnSpace;

	public void setItems(List<TiledImgItem> items)
	{
		this.items = items;
	}

	public List<TiledImgItem> getItems()
	{
		return items;
	}

	@Override
	public String toString()
	{
		return 
			"TiledImgBar{" + 
			"items = '" + items + '\'' + 
			"}";
	}

	public double getRatio()
	{
		return ratio;
	}

	public void setRatio(double ratio)
	{
		this.ratio = ratio;
	}

	public int getRowlSpace()
	{
		return rowlSpace;
	}

	public void setRowlSpace(int rowlSpace)
	{
		this.rowlSpace = rowlSpace;
	}

	public int getColumnSpace()
	{
		return columnSpace;
	}

	public void setColumnSpace(int columnSpace)
	{
		this.columnSpace = columnSpace;
	}
}
