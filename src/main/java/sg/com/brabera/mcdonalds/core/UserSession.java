package sg.com.brabera.mcdonalds.core;

import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;

/**
 * The signed-in customer, as the last profile load gave it.
 */
public class UserSession {

    private static final UserSession instance = new UserSession();

    private CustomerInfo customerInfo;

    public static UserSession getInstance() {
        return instance;
    }

    /** The loaded customer, or an empty one until a profile has loaded. */
    public CustomerInfo getCustomerInfo() {
        // A fresh empty object on each call while unset, so changes made to it are not kept.
        return customerInfo == null ? new CustomerInfo() : customerInfo;
    }

    public void setCustomerInfo(CustomerInfo customerInfo) {
        this.customerInfo = customerInfo;
    }
}
