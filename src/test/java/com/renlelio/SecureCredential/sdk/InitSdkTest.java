package com.renlelio.SecureCredential.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.renlelio.SecureCredential.SdkTestBase;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.service.CredentialService;

import org.junit.Test;

public class InitSdkTest extends SdkTestBase {

	@Test
	public void initSdkRegistersTheDevice() {
		ResultVo rv = init();
		assertEquals(0, rv.getResultCode());
		assertNotNull(rv.getCipherDeviceId());
		String id = new CredentialService(context).getCipherDeviceId(context);
		assertEquals(32, id.length());
	}
}
