/*
 * Holds one set of account, session, password and API key policy settings as mutable fields. Each
 * field is read and written only through its own getter and setter, with no validation, defaults
 * or links between fields. Every field is a wrapper type, so it stays null until a setter is
 * called.
 */
package com.me.apm.usermanagement.model;

public class UserAccountPolicy {
  /**
   * The lockout flag, count and timeout are stored independently, and setting the flag to false
   * leaves the two numbers as they were, so readers should check the flag before using them.
   */
  private Boolean accountLockout;
  private Long accountLockoutCount;

  private Long accountLockoutTimeout;

  private Boolean singleUserSession;

  /**
   * Free-form String with no check against a fixed set of values, so any text, an empty string or
   * null is stored exactly as given.
   */
  private String singleUserSessionBehavior;

  private Boolean strongPasswordRule;
  private Boolean mandatePasswordUpdate;
  private Boolean passwordExpiry;
  /**
   * Any Long is accepted here, including zero or negative, because nothing in this class rejects
   * out-of-range values.
   */
  private Long passwordExpiryDays;
  private Long passwordMinLength;

  private Boolean userOperationRestriction;
  private Boolean allowBusinessHours;
  private Boolean allowResetPassword;

  private Boolean allowUserCreationOnFirstLogin;

  private Boolean apiKeyExpiry;

  /**
   * Like the password expiry pair, the days value is kept even when the expiry flag is false or
   * null.
   */
  private Long apiKeyExpiryDays;

  /**
   * Returns null, not false, when the value was never set, so an unboxing check such as if
   * (getAccountLockout()) throws NullPointerException; Boolean.TRUE.equals(...) avoids that.
   */
  public Boolean getAccountLockout() {
    return accountLockout;
  }

  public void setAccountLockout(Boolean accountLockout) {
    this.accountLockout = accountLockout;
  }

  public Long getAccountLockoutCount() {
    return accountLockoutCount;
  }

  public void setAccountLockoutCount(Long accountLockoutCount) {
    this.accountLockoutCount = accountLockoutCount;
  }

  public Long getAccountLockoutTimeout() {
    return accountLockoutTimeout;
  }

  public void setAccountLockoutTimeout(Long accountLockoutTimeout) {
    this.accountLockoutTimeout = accountLockoutTimeout;
  }

  public Boolean getSingleUserSession() {
    return singleUserSession;
  }

  public void setSingleUserSession(Boolean singleUserSession) {
    this.singleUserSession = singleUserSession;
  }

  public String getSingleUserSessionBehavior() {
    return singleUserSessionBehavior;
  }

  public void setSingleUserSessionBehavior(String singleUserSessionBehavior) {
    this.singleUserSessionBehavior = singleUserSessionBehavior;
  }

  public Boolean getStrongPasswordRule() {
    return strongPasswordRule;
  }

  public void setStrongPasswordRule(Boolean strongPasswordRule) {
    this.strongPasswordRule = strongPasswordRule;
  }

  public Boolean getMandatePasswordUpdate() {
    return mandatePasswordUpdate;
  }

  public void setMandatePasswordUpdate(Boolean mandatePasswordUpdate) {
    this.mandatePasswordUpdate = mandatePasswordUpdate;
  }

  public Boolean getPasswordExpiry() {
    return passwordExpiry;
  }

  public void setPasswordExpiry(Boolean passwordExpiry) {
    this.passwordExpiry = passwordExpiry;
  }

  public Long getPasswordExpiryDays() {
    return passwordExpiryDays;
  }

  public void setPasswordExpiryDays(Long passwordExpiryDays) {
    this.passwordExpiryDays = passwordExpiryDays;
  }

  /**
   * Stored as a Long with no lower bound, so a value of zero or null reaches whatever code applies
   * the rule.
   */
  public Long getPasswordMinLength() {
    return passwordMinLength;
  }

  public void setPasswordMinLength(Long passwordMinLength) {
    this.passwordMinLength = passwordMinLength;
  }

  public Boolean getUserOperationRestriction() {
    return userOperationRestriction;
  }

  public void setUserOperationRestriction(Boolean userOperationRestriction) {
    this.userOperationRestriction = userOperationRestriction;
  }

  public Boolean getAllowBusinessHours() {
    return allowBusinessHours;
  }

  public void setAllowBusinessHours(Boolean allowBusinessHours) {
    this.allowBusinessHours = allowBusinessHours;
  }

  public Boolean getAllowResetPassword() {
    return allowResetPassword;
  }

  public void setAllowResetPassword(Boolean allowResetPassword) {
    this.allowResetPassword = allowResetPassword;
  }

  public Boolean getAllowUserCreationOnFirstLogin() {
    return allowUserCreationOnFirstLogin;
  }

  public void setAllowUserCreationOnFirstLogin(Boolean allowUserCreationOnFirstLogin) {
    this.allowUserCreationOnFirstLogin = allowUserCreationOnFirstLogin;
  }

  public Boolean getApiKeyExpiry() {
    return apiKeyExpiry;
  }

  public void setApiKeyExpiry(Boolean apiKeyExpiry) {
    this.apiKeyExpiry = apiKeyExpiry;
  }

  public Long getApiKeyExpiryDays() {
    return apiKeyExpiryDays;
  }

  public void setApiKeyExpiryDays(Long apiKeyExpiryDays) {
    this.apiKeyExpiryDays = apiKeyExpiryDays;
  }
}
