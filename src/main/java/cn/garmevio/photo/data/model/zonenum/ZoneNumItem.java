/*
 * Gson-mapped model of one area entry with English name, Chinese name and pinyin, area code and a
 * first-letter key, plus a local flag used when grouping a list.
 */
package cn.garmevio.photo.data.model.zonenum;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZoneNumItem
{
	@Expose
	@SerializedName("AreaEnName") private String areaEnName;
	@Expose
	@SerializedName("AreaChinaPin") private String areaChinaPin;
	@Expose
	@SerializedName("AreaChinaName") private String areaChinaName;
	@Expose
	@SerializedName("AreaCode") private String areaCode;
	@Expose
	@SerializedName("AreaChinaFirstEn") private String areaChinaFirstEn;


    private boolean isSectionFisrt;//首字母分组

	public void setAreaEnName(String areaEnName)
	{
		this.areaEnName = areaEnName;
	}

	public String getAreaEnName()
	{
		return areaEnName;
	}

	public void setAreaChinaPin(String areaChinaPin)
	{
		this.areaChinaPin = areaChinaPin;
	}

	public String getAreaChinaPin()
	{
		return areaChinaPin;
	}

	public void setAreaChinaName(String areaChinaName)
	{
		this.areaChinaName = areaChinaName;
	}

	public String getAreaChinaName()
	{
		return areaChinaName;
	}

	public void setAreaCode(String areaCode)
	{
		this.areaCode = areaCode;
	}

	public String getAreaCode()
	{
		return areaCode;
	}

	public void setAreaChinaFirstEn(String areaChinaFirstEn)
	{
		this.areaChinaFirstEn = areaChinaFirstEn;
	}

	public String getAreaChinaFirstEn()
	{
		return areaChinaFirstEn;
	}

	@Override
	public String toString()
	{
		// Prints the five JSON-backed fields by their Java names; isSectionFisrt is not included.
		return 
			"ZoneNumItem{" + 
			"areaEnName = '" + areaEnName + '\'' + 
			",areaChinaPin = '" + areaChinaPin + '\'' + 
			",areaChinaName = '" + areaChinaName + '\'' + 
			",areaCode = '" + areaCode + '\'' + 
			",areaChinaFirstEn = '" + areaChinaFirstEn + '\'' + 
			"}";
	}


    public boolean isSectionFisrt() {
        return isSectionFisrt;
    }

    public void setSectionFisrt(boolean sectionFisrt) {
        isSectionFisrt = sectionFisrt;
    }

}
