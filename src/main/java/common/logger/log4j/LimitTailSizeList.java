/*
 * An ArrayList that, after each single-element add, drops the oldest elements from the front so
 * that at most limitSize remain.
 */
package common.logger.log4j;

import java.util.ArrayList;

/**
 * List that keeps only the most recently added limitSize elements.
 */
public class LimitTailSizeList extends ArrayList {
     private int limitSize;

     public LimitTailSizeList(int limitSize) {
          super();
          this.limitSize=limitSize;
     }
     @Override
     public boolean add(Object o) {
          boolean add = super.add(o);
          // Only add(Object) enforces the limit. For example, with a limit of 10 and 11 elements,
          // removeRange(0, 1) drops the oldest one.
          if(this.size()>this.limitSize)
               removeRange(0, size()-this.limitSize);
          return add;
     }
     
     /**
      * The demo adds 13 items to a list limited to 10, so it prints aa4 through aa13.
      */
     public static void main(String[] args) {
          LimitTailSizeList l=new LimitTailSizeList(10);
          l.add("aa1");
          l.add("aa2");
          l.add("aa3");
          l.add("aa4");
          l.add("aa5");
          l.add("aa6");
          l.add("aa7");
          l.add("aa8");
          l.add("aa9");
          l.add("aa10");
          l.add("aa11");
          l.add("aa12");
          l.add("aa13");
          System.out.println(l);
     }
}
