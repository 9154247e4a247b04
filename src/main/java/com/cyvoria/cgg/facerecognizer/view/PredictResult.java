/*
 * Builds one recognition verdict from a map of face ids to confidence values, with all the work
 * done in the constructor and exposed afterwards through getters. One loop records the lowest and
 * highest values with their face ids, sums the values for an average, and appends one text line
 * per entry to workDetail. Each enabled check (min, max, average) counts as passed when its value
 * is below its threshold. Success means the passed count reaches the number of enabled checks,
 * capped at count. A null or empty map leaves every field at its default, so recognizeSuccess
 * stays false and workDetail stays empty.
 */
package com.cyvoria.cgg.facerecognizer.view;

import androidx.collection.ArrayMap;

import java.io.Serializable;

/**
 * <code>PredictResult</code> 类录像识别结果
 */


public class PredictResult implements Serializable {
	private int minFaceId;
	private double minConfidence;
	private int maxFaceId;
	private double maxConfidence;
	private int averageId;
	private double averageConfidence;

	private int recognizeFaceId;
	private double recognizeConfidence;

	private boolean recognizeSuccess;

	private String workDetail = "";

	public PredictResult(ArrayMap<Integer, Double> results,
			boolean flag1, int minThreshold,
			boolean flag2, int maxThreshold,
			boolean flag3, int averageThreshold, int count) {
		if (results != null && results.size() != 0) {
			// Start at a large sentinel so the first smaller value replaces it; max starts at 0
			// for the same reason.
			minConfidence = 9999;
			maxConfidence = 0;
			averageConfidence = 0;
			int faceId;
			double value;

			// 计算结果
			for (Integer key : results.keySet()) {
				faceId = key;
				value = results.get(faceId);

				if (minConfidence > value) {
					minConfidence = value;
					minFaceId = faceId;
				}

				if (maxConfidence < value) {
					maxConfidence = value;
					maxFaceId = faceId;
				}

				averageConfidence += value;

				workDetail += "faceId : " + faceId + ", confidence: "
						+ value + "\n";
			}

			averageConfidence /= results.size();
			// The average has no face of its own, so it reuses the face with the lowest value.
			averageId = minFaceId;

			// 二次检测识别结果
			int recognizeCount = 0;
			if (flag2) {
				double recMaxConfidence = maxConfidence;
				if (recMaxConfidence < maxThreshold) {// 最大相似度小于设置的最大阀值
					recognizeCount++;
				}
				recognizeFaceId = maxFaceId;
				recognizeConfidence = recMaxConfidence;
			}

			if (flag3) {
				// 平均相似度小于设置的平均阀值
				if (averageConfidence < averageThreshold) {
					recognizeCount++;
				}

				// Only fills the result when the max check did not already set a non-zero id, so
				// the max face wins over this one.
				if (recognizeFaceId == 0) {
					recognizeFaceId = averageId;
					recognizeConfidence = minConfidence;
				}

			}

			// Runs last, so when enabled it overrides the face and confidence picked by the other
			// two checks.
			if (flag1) {
				// 最小相似度小于设置的最小阀值
				double recMinConfidence = minConfidence;
				if (recMinConfidence < minThreshold) {
					recognizeCount++;
				}
				recognizeFaceId = averageId;
				recognizeConfidence = recMinConfidence;
			}

			// 比较次数 = 已启用的检测数，最多为 count
			count = getCases(flag1, flag2, flag3, count);

			// 未检测时最小相似度不大于 71 即成功，否则识别次数需达到比较次数
			if (count == 0) { //未检测
				// With no check counted, the lowest value alone decides, compared with the fixed
				// 71.
				recognizeSuccess = (minConfidence <= 71 ? true : false);
			} else {
				recognizeSuccess = (count <= recognizeCount ? true : false);
			}

		}
	}

	public int getMinFaceId() {
		return minFaceId;
	}

	public double getMinConfidence() {
		return minConfidence;
	}

	public int getMaxFaceId() {
		return maxFaceId;
	}

	public double getMaxConfidence() {
		return maxConfidence;
	}

	public int getAverageId() {
		return averageId;
	}

	public double getAverageConfidence() {
		return averageConfidence;
	}

	public String getWorkDetail() {
		return workDetail;
	}

	public void setWorkDetail(String detail) {
		workDetail = detail;
	}

	public boolean isRecognizeSuccess() {
		return recognizeSuccess;
	}

	public int getRecognizeFaceId() {
		return recognizeFaceId;
	}

	public double getRecognizeConfidence() {
		return recognizeConfidence;
	}

	/**
	 * Counts the enabled flags and returns the smaller of that and count; count 2 with three flags
	 * on gives 2.
	 */
	private int getCases(boolean flag1, boolean flag2, boolean flag3, int count) {
		int cases = 0;
		cases += (flag1 ? 1 : 0);
		cases += (flag2 ? 1 : 0);
		cases += (flag3 ? 1 : 0);
		return (cases > count ? count : cases);
	}

}
