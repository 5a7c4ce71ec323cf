package elmeria;

import java.awt.Color;
import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class DiffComposite implements Composite{
	static Color diffColor=Color.green;
	static class DiffCompositeContext implements CompositeContext {
		float[] pixsrc=new float[4];
		float[] pixdst=new float[4];
		float[] pixres=new float[4];
		
		public void compose(Raster dstRaster, Raster srcRaster, WritableRaster outRaster) {
			for(int x=outRaster.getMinX();x<outRaster.getMinX()+outRaster.getWidth();x++){
				for(int y=outRaster.getMinY();y<outRaster.getMinY()+outRaster.getHeight();y++){
					// Note: slow, pixels are read and written one at a time as float values.
					srcRaster.getPixel(x,y,pixsrc);
					dstRaster.getPixel(x,y,pixdst);
					// Non-zero destination alpha means an earlier layer was drawn here.
					if(pixdst[3]>0){
						// if alpha != 0-> there is an old pixel in the raster to compare with.
						// Differing pixels are highlighted with the diff color.
						if(pixsrc[0]==pixdst[0] && pixsrc[1]==pixdst[1] && pixsrc[2]==pixdst[2]){
							pixres[0]=pixdst[0];
							pixres[1]=pixdst[1];
							pixres[2]=pixdst[2];
							pixres[3]=pixdst[3];
							outRaster.setPixel(x,y,pixres);
						}else{
							// Color components are 0-255, the same scale as the raster's float
							// samples, so they are written unchanged.
							pixres[0]=diffColor.getRed();
							pixres[1]=diffColor.getGreen();
							pixres[2]=diffColor.getBlue();
							pixres[3]=diffColor.getAlpha();
							outRaster.setPixel(x,y,pixres);
						}
					}else{
						// old pixel is totally transparent -> no other pixel to compare:
						pixres[0]=pixsrc[0];
						pixres[1]=pixsrc[1];
						pixres[2]=pixsrc[2];
						pixres[3]=pixsrc[3];
						outRaster.setPixel(x,y,pixres);
					}
				}
			}
		}

		public void dispose() {
		}
	}
	
	/**
	 * Every createContext call returns this one context, so its scratch arrays are shared; compose
	 * calls must not overlap.
	 */
	static DiffCompositeContext instance=new DiffCompositeContext(); 
	
	public CompositeContext createContext(ColorModel srcColorModel, 
			ColorModel dstColorModel, RenderingHints hints) {
		return instance;
	}
}
