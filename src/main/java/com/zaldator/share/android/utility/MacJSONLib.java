/*
 * Checks that a string is an optionally negative decimal within digit limits before and after the
 * point.
 */
package com.zaldator.share.android.utility;

public class MacJSONLib {

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isDouble(String numStr, int beforePointSize, int afterPointSize){//判断是否符合double的格式,afterPointSize是小数位数的限制
        int beforePoint	=	0;
        int afterPoint	=	0;
        // The pattern also accepts "", "-" and ".", which count zero digits and pass any
        // non-negative limits.
        if(!numStr.matches("-?\\d*(\\.\\d*)?")){//只允许可选负号、数字和一个点
            return false;
        }
        int pointIndex = numStr.indexOf('.');
        int sharpIndex = numStr.indexOf('-');
        if(pointIndex!=-1){
            if(sharpIndex==-1){
                beforePoint	=	pointIndex;
            }else{
                beforePoint	=	pointIndex-(sharpIndex+1);
            }
            //计算小数位数
            if(numStr.indexOf('.',pointIndex+1)!=-1){//例如这种格式 43.5.1 那肯定不合法!
                return false;
            }
            afterPoint	=	numStr.length()-(pointIndex+1);
        }else{//没有点 肯定不是小数
            int length	=	numStr.length();

            if(sharpIndex!=-1){//有负号则需减去
                length	=	length-(sharpIndex+1);
            }
            beforePoint	=	length;
            afterPoint	=	0;
        }
        return beforePoint <= beforePointSize && afterPoint <= afterPointSize;
    }
}
