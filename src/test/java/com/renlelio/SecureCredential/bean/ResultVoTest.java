package com.renlelio.SecureCredential.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultVoTest {

	@Test
	public void parcelKeepsTheFiveParcelledFields() {
		ResultVo vo = new ResultVo();
		vo.setResultCode(-13);
		vo.setCipherDeviceId("DEV");
		vo.setContainerId("C1");
		vo.setSignatureCert("SIGN");
		vo.setEncryptCert("ENC");
		Parcel parcel = Parcel.obtain();
		vo.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ResultVo back = ResultVo.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(-13, back.getResultCode());
		assertEquals("DEV", back.getCipherDeviceId());
		assertEquals("C1", back.getContainerId());
		assertEquals("SIGN", back.getSignatureCert());
		assertEquals("ENC", back.getEncryptCert());
	}
}
