/*
 * Gson request model for a paged, sorted listing: how many results to take, how many to skip, and
 * a sorting string. Each field has both a fluent method returning this and a plain setter. For
 * example, new GetAllDposJobInput().maxResultCount(10).skipCount(20) asks for results 21 to 30,
 * the third page of ten. equals, hashCode and toString use all three fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class GetAllDposJobInput {
    /**
     * Under Gson's default settings null fields are left out of the JSON, so an unset count sends
     * no key at all.
     */
    public static final String SERIALIZED_NAME_MAX_RESULT_COUNT = "maxResultCount";
    @SerializedName(SERIALIZED_NAME_MAX_RESULT_COUNT)
    private Integer maxResultCount;

    public static final String SERIALIZED_NAME_SKIP_COUNT = "skipCount";
    @SerializedName(SERIALIZED_NAME_SKIP_COUNT)
    private Integer skipCount;

    /**
     * Passed through as given. The class does not check its format.
     */
    public static final String SERIALIZED_NAME_SORTING = "sorting";
    @SerializedName(SERIALIZED_NAME_SORTING)
    private String sorting;


    /**
     * Has no range check, so zero or negative counts are stored and sent unchanged.
     */
    public GetAllDposJobInput maxResultCount(Integer maxResultCount) {
        this.maxResultCount = maxResultCount;
        return this;
    }

     /**
     * Get maxResultCount
     * @return maxResultCount
    **/
    @javax.annotation.Nullable
    public Integer getMaxResultCount() {
        return maxResultCount;
    }

    public void setMaxResultCount(Integer maxResultCount) {
        this.maxResultCount = maxResultCount;
    }


    /**
     * Offset of the first result wanted. With maxResultCount 10, skipCount values 0, 10 and 20
     * walk through pages one, two and three.
     */
    public GetAllDposJobInput skipCount(Integer skipCount) {
        this.skipCount = skipCount;
        return this;
    }

     /**
     * Get skipCount
     * @return skipCount
    **/
    @javax.annotation.Nullable
    public Integer getSkipCount() {
        return skipCount;
    }

    public void setSkipCount(Integer skipCount) {
        this.skipCount = skipCount;
    }


    /**
     * Returns this so the sort string can be added to the same chain as the paging values.
     */
    public GetAllDposJobInput sorting(String sorting) {
        this.sorting = sorting;
        return this;
    }

     /**
     * Get sorting
     * @return sorting
    **/
    @javax.annotation.Nullable
    public String getSorting() {
        return sorting;
    }

    public void setSorting(String sorting) {
        this.sorting = sorting;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GetAllDposJobInput getAllDposJobInput = (GetAllDposJobInput) o;
        // sorting is compared with String.equals, so any difference in case or spacing makes two
        // inputs unequal.
        return Objects.equals(maxResultCount, getAllDposJobInput.maxResultCount) &&
            Objects.equals(skipCount, getAllDposJobInput.skipCount) &&
            Objects.equals(sorting, getAllDposJobInput.sorting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(maxResultCount, skipCount, sorting);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GetAllDposJobInput {\n");
        sb.append("    maxResultCount: ").append(toIndentedString(maxResultCount)).append("\n");
        sb.append("    skipCount: ").append(toIndentedString(skipCount)).append("\n");
        sb.append("    sorting: ").append(toIndentedString(sorting)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Indents the continuation lines of a multi-line value by four spaces. A null value prints
        // as "null".
        return o.toString().replace("\n", "\n    ");
    }

}
