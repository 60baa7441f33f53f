/*
 * Declares a serializable description of a protected resource, exposing its name, its type and the
 * array of granted authorities attached to it.
 */
package com.valvito.rmplatform.security.resourcedetails;

import java.io.Serializable;

import org.springframework.security.GrantedAuthority;

/**
 * @description 资源详情接口
 */
public interface ResourcDetail extends Serializable {	

	public String getResourceName();
	
	public String getResourceType();
	
	public GrantedAuthority[] getAuthorities();	
}
