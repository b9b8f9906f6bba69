/*
 * Round-trips a fully filled ResultVo through a Parcel and checks that every getter returns what
 * was set. A field that writeToParcel writes but CREATOR doesn't read back, or reads in a
 * different order, shows up as a wrong value.
 */
package com.renlelio.SecureCredential.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultVoTest {

	@Test
	public void parcelKeepsEveryField() {
		// Each field gets a distinct value, so a read from the wrong slot can't pass by accident.
		ResultVo vo = new ResultVo();
		vo.setResultCode(-13);
		vo.setCipherDeviceId("DEV");
		vo.setContainerId("C1");
		vo.setSignatureCert("SIGN");
		vo.setEncryptCert("ENC");
		vo.setPublicKey("PUB");
		List<Map<String, String>> containers = Collections.singletonList(Collections.singletonMap("C1", "true"));
		vo.setContainerIdList(containers);
		vo.setIsLate(Collections.singletonMap("C1", "1"));
		vo.setServiceTime("20261216");
		vo.setResidueTime(4);
		Parcel parcel = Parcel.obtain();
		vo.writeToParcel(parcel, 0);
		// Rewinds to the start; without this, createFromParcel would begin reading past the
		// written data.
		parcel.setDataPosition(0);
		ResultVo back = ResultVo.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(-13, back.getResultCode());
		assertEquals("DEV", back.getCipherDeviceId());
		assertEquals("C1", back.getContainerId());
		assertEquals("SIGN", back.getSignatureCert());
		assertEquals("ENC", back.getEncryptCert());
		assertEquals("PUB", back.getPublicKey());
		// Lists and maps compare by content, so this passes whether or not the same objects come
		// back.
		assertEquals(containers, back.getContainerIdList());
		assertEquals(Collections.singletonMap("C1", "1"), back.getIsLate());
		assertEquals("20261216", back.getServiceTime());
		assertEquals(4, back.getResidueTime());
	}
}
