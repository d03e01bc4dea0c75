/*
 * Holds one template name and declares two named template constants. The setter accepts any
 * string, so the field need not equal either constant.
 */
package com.mellebex.xiaomi.commom.bean;

import java.io.Serializable;

public class Back implements Serializable {
     public static final String BLANK = "T_BLANK";
     public static final String POSTCODE = "T_POSTCODE";
     String template_name;
     public String getTemplate_name() {
          return template_name;
     }

     public void setTemplate_name(String template_name) {
          this.template_name = template_name;
     }
}
