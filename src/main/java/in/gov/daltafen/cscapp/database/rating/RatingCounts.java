/*
 * Carries one row of the rating_bar table: a count for each star level from five down to one, plus
 * the row number. RatingDatabase writes and reads these objects field by field.
 */
package in.gov.daltafen.cscapp.database.rating;

public class RatingCounts {
    /**
     * The public constructor leaves sno at 0. Only setSno, called when rows are read back, gives
     * it the stored row number.
     */
    int sno;
    int fiveStar,fourStar,threeStar,twoStar,oneStar;

    RatingCounts(){}

    /**
     * Arguments run from five stars down to one, matching the column order of the rating_bar
     * table.
     */
    public RatingCounts( int fiveStar, int fourStar, int threeStar, int twoStar,int oneStar)
    {
        this.fiveStar = fiveStar;
        this.fourStar = fourStar;
        this.threeStar = threeStar;
        this.twoStar = twoStar;
        this.oneStar = oneStar;

    }

    public int getFourStar() {
        return fourStar;
    }

    public int getFiveStar() {
        return fiveStar;
    }

    public int getOneStar() {
        return oneStar;
    }

    public int getSno() {
        return sno;
    }

    public int getThreeStar() {
        return threeStar;
    }

    public int getTwoStar() {
        return twoStar;
    }

    public void setFiveStar(int fiveStar) {
        this.fiveStar = fiveStar;
    }

    public void setFourStar(int fourStar) {
        this.fourStar = fourStar;
    }

    public void setOneStar(int oneStar) {
        this.oneStar = oneStar;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }

    public void setThreeStar(int threeStar) {
        this.threeStar = threeStar;
    }

    public void setTwoStar(int twoStar) {
        this.twoStar = twoStar;
    }
}
