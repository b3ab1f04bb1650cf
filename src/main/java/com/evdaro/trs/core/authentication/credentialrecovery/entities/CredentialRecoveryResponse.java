/*
 * BaseResponse subclass with no members, typing the username-recovery result.
 */
package com.evdaro.trs.core.authentication.credentialrecovery.entities;

import com.evdaro.trs.core.base.BaseResponse;

public class CredentialRecoveryResponse extends BaseResponse {

}
