/*
 * Describes one region node with its own id, its parent's id, a type, a display name, an int id
 * and a flag for child regions. Equality and hashing cover every field except areaType.
 */
package com.milavo.smallbusiness.dto;

public class CityDTO {

	/**
	 *父亲（省、市）区的id
	 */
	public String father;
	/**
	 *名称的id
	 */
	public String areaID;
	/**
	 *名称的type
	 */
	public String areaType;
	/**
	 *名称
	 */
	public String area;
	public int id;

	/**
	 *是否有子区域
	 */
	public boolean isParent;

	public CityDTO() {
	}
	/**
	 * Sets only areaID; the other strings stay null, id stays 0 and isParent stays false.
	 */
	public CityDTO(String areaID) {
		this.areaID = areaID;
	}

	/**
	 * Returns the display name alone, or null when area is unset.
	 */
	@Override
	public String toString() {
		return area;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CityDTO cityDTO = (CityDTO) o;

		if (id != cityDTO.id) return false;
		if (isParent != cityDTO.isParent) return false;
		if (area != null ? !area.equals(cityDTO.area) : cityDTO.area != null) return false;
		if (areaID != null ? !areaID.equals(cityDTO.areaID) : cityDTO.areaID != null)
			return false;
		return father != null ? father.equals(cityDTO.father) : cityDTO.father == null;

	}

	/**
	 * Mixes the same five fields that equals compares, using the multiplier 31, so objects that
	 * are equal there get the same hash.
	 */
	@Override
	public int hashCode() {
		int result = area != null ? area.hashCode() : 0;
		result = 31 * result + (areaID != null ? areaID.hashCode() : 0);
		result = 31 * result + (father != null ? father.hashCode() : 0);
		result = 31 * result + id;
		result = 31 * result + (isParent ? 1 : 0);
		return result;
	}
}
