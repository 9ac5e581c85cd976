/*
 * Gson model for the get_all_plans reply. It pairs the plan list with the statusCode and isSuccess
 * fields inherited from BaseResponse.
 */
package com.taltarix.app.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlanResponse extends BaseResponse {

    /**
     * The key includes a trailing colon, so the list is filled only when the server's key is
     * exactly "planlist:". Otherwise it stays null.
     */
    @SerializedName("planlist:")
    private List<Plan> planlist;

    public List<Plan> getplanlist() {
        return planlist;
    }

    public void setplanlist(List<Plan> planlist) {
        this.planlist = planlist;
    }

    @Override
    public String toString() {
        return "PlanResponse{" +
                "planlist=" + planlist +
                ", statusCode=" + statusCode +
                ", isSuccess=" + isSuccess +
                '}';
    }
}
