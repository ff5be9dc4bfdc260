/*
 * Carries one geo_state row between GeoStateHelper and its callers: a district with the code,
 * name, type and short name of its state, plus population, vle count and active status.
 * GeoStateHelper fills it through the setters when reading rows and reads it through the getters
 * when saving.
 */
package in.gov.daltafen.cscapp.database.geostate;

public class GeoState {

    /**
     * All nine values are strings, numeric-looking ones included, matching the TEXT columns so
     * nothing is parsed on either path.
     */
    String stateCode,state,stateType,stateShort,districtCode,district,population,vleCnt,activeStatus;

    public GeoState() {
    }

    /**
     * Arguments follow the table's column order after sno.
     */
    public GeoState(String stateCode, String state, String stateType, String stateShort, String districtCode, String district, String population, String vleCnt, String activeStatus) {
        this.stateCode = stateCode;
        this.state = state;
        this.stateType = stateType;
        this.stateShort = stateShort;
        this.districtCode = districtCode;
        this.district = district;
        this.population = population;
        this.vleCnt = vleCnt;
        this.activeStatus = activeStatus;
    }

    public String getActiveStatus() {
        return activeStatus;
    }

    public String getDistrict() {
        return district;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public String getPopulation() {
        return population;
    }

    public String getState() {
        return state;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getStateShort() {
        return stateShort;
    }

    public String getStateType() {
        return stateType;
    }

    public String getVleCnt() {
        return vleCnt;
    }

    public void setActiveStatus(String activeStatus) {
        this.activeStatus = activeStatus;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public void setPopulation(String population) {
        this.population = population;
    }

    /**
     * No field takes the value, so a GeoState read from the database holds no row key.
     */
    public void setSno(int sno) {
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setStateShort(String stateShort) {
        this.stateShort = stateShort;
    }

    public void setStateType(String stateType) {
        this.stateType = stateType;
    }

    public void setVleCnt(String vleCnt) {
        this.vleCnt = vleCnt;
    }
}
