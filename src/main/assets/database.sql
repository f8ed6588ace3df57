CREATE TABLE CONFIG (CONF_KEY VARCHAR(50) PRIMARY KEY, CONF_VALUE VARCHAR(255));
CREATE TABLE FOLDERS (CIDFOLDER INT AUTO_INCREMENT PRIMARY KEY, ID_FOLDER_PARENT INT DEFAULT -1 NOT NULL,
  TITLE VARCHAR(255), DESCRIPTION VARCHAR(4000), SERVER_INSERTED_ON BIGINT DEFAULT 0 NOT NULL,
  SERVER_UPDATED_ON BIGINT DEFAULT 0 NOT NULL, LOCAL_CHANGE_SINCE_LAST_SYNCH BOOLEAN DEFAULT TRUE,
  SYNCH_ENTITY_ID UUID DEFAULT RANDOM_UUID() UNIQUE);
CREATE TABLE TAGS (CIDTAG INT AUTO_INCREMENT PRIMARY KEY, CIDTAGPARENT INT DEFAULT -1 NOT NULL,
  LABEL_FR VARCHAR(255), LABEL_EN VARCHAR(255), ALTERNATE_KEYWORDS_FR VARCHAR(4000), ALTERNATE_KEYWORDS_EN VARCHAR(4000),
  SERVER_INSERTED_ON BIGINT DEFAULT 0 NOT NULL, SERVER_UPDATED_ON BIGINT DEFAULT 0 NOT NULL,
  LOCAL_CHANGE_SINCE_LAST_SYNCH BOOLEAN DEFAULT TRUE, SYNCH_ENTITY_ID UUID DEFAULT RANDOM_UUID() UNIQUE);
CREATE TABLE RECIPES (CIDRECIPE INT AUTO_INCREMENT PRIMARY KEY, CIDFOLDER INT, TITLE VARCHAR(1000), PRESENTATION VARCHAR,
  PORTIONNAME VARCHAR(255), INGREDIENTS VARCHAR, INSTRUCTIONS VARCHAR, TAGS VARCHAR(4000), CREATIONDATE DATE,
  MODIFICATIONDATE DATE, FORMID INT DEFAULT 0, SOURCELINKNAME VARCHAR(1000), SOURCELINKURL VARCHAR(4000),
  PREPTIME VARCHAR(100), COOKTIME VARCHAR(100), MARINADETIME VARCHAR(100), COOLINGTIME VARCHAR(100),
  DIFFICULTY INT DEFAULT 0, MAINPICTUREFILENAME VARCHAR(1000), RATING INT DEFAULT 0, FAVORITE BOOLEAN DEFAULT FALSE,
  TRIED BOOLEAN DEFAULT FALSE, FREETAGS VARCHAR(4000), NUTRITION_DESCRIPTION VARCHAR(1000), NUTRITION_CALORIES VARCHAR(100),
  NUTRITION_LIPIDES VARCHAR(100), NUTRITION_GLUCIDES VARCHAR(100), NUTRITION_PROTEIN VARCHAR(100),
  NUTRITION_CHOLEST VARCHAR(100), NUTRITION_FIBERS VARCHAR(100), NOTES VARCHAR,
  SERVER_INSERTED_ON BIGINT DEFAULT 0 NOT NULL, SERVER_UPDATED_ON BIGINT DEFAULT 0 NOT NULL,
  LOCAL_CHANGE_SINCE_LAST_SYNCH BOOLEAN DEFAULT TRUE, SYNCH_ENTITY_ID UUID DEFAULT RANDOM_UUID() UNIQUE);
CREATE TABLE RECIPE_PICTURES (CIDPICTURE INT AUTO_INCREMENT PRIMARY KEY, CIDRECIPE INT NOT NULL, FILENAME VARCHAR(1000),
  EMBEDDED BOOLEAN DEFAULT FALSE, MAINPIC BOOLEAN DEFAULT FALSE, PICNDX INT DEFAULT 0,
  SERVER_INSERTED_ON BIGINT DEFAULT 0 NOT NULL, SERVER_UPDATED_ON BIGINT DEFAULT 0 NOT NULL,
  LOCAL_CHANGE_SINCE_LAST_SYNCH BOOLEAN DEFAULT TRUE, SYNCH_ENTITY_ID UUID DEFAULT RANDOM_UUID() UNIQUE);
CREATE TABLE MENU (CIDRECIPE INT NOT NULL, DAY DATE NOT NULL, SERVER_INSERTED_ON BIGINT DEFAULT 0 NOT NULL,
  SERVER_UPDATED_ON BIGINT DEFAULT 0 NOT NULL, LOCAL_CHANGE_SINCE_LAST_SYNCH BOOLEAN DEFAULT TRUE,
  SYNCH_ENTITY_ID UUID DEFAULT RANDOM_UUID() UNIQUE);
CREATE TABLE DELETED_ENTITIES (SYNCH_ENTITY_ID UUID NOT NULL, TABLE_NAME VARCHAR(50) NOT NULL);
CREATE TABLE GROCERY_LISTS (CID_GROCERY_LIST UUID PRIMARY KEY, LIST_CONTENT VARCHAR,
  SERVER_INSERTED_ON BIGINT NOT NULL DEFAULT 0, SERVER_UPDATED_ON BIGINT NOT NULL DEFAULT 0,
  LOCAL_CHANGE_SINCE_LAST_SYNCH BOOLEAN DEFAULT FALSE, CHECKED_ITEMS VARCHAR(10000));

CREATE TRIGGER TRG_DEL_FOLDERS AFTER DELETE ON FOLDERS FOR EACH ROW CALL "com.teltevio.androidapp.data.jdbc.DeletedEntitiesTrigger";
CREATE TRIGGER TRG_DEL_TAGS AFTER DELETE ON TAGS FOR EACH ROW CALL "com.teltevio.androidapp.data.jdbc.DeletedEntitiesTrigger";
CREATE TRIGGER TRG_DEL_RECIPES AFTER DELETE ON RECIPES FOR EACH ROW CALL "com.teltevio.androidapp.data.jdbc.DeletedEntitiesTrigger";
CREATE TRIGGER TRG_DEL_RECIPE_PICTURES AFTER DELETE ON RECIPE_PICTURES FOR EACH ROW CALL "com.teltevio.androidapp.data.jdbc.DeletedEntitiesTrigger";
CREATE TRIGGER TRG_DEL_MENU AFTER DELETE ON MENU FOR EACH ROW CALL "com.teltevio.androidapp.data.jdbc.DeletedEntitiesTrigger";

INSERT INTO CONFIG (CONF_KEY, CONF_VALUE) VALUES ('VERSION', '17');

-- Tags: both languages in every row; top-level tags have parent -1.
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (1, -1, 'Régime et particularités', 'Diets and characteristics', '', '');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (2, -1, 'Préparation', 'Preparation methods', '', '');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (3, -1, 'Ingrédients principaux', 'Main ingredients', '', '');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (4, 1, 'Végétarien', 'Vegetarian', 'végé sans viande', 'veggie meatless');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (5, 1, 'Sans gluten', 'Gluten-free', '', '');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (6, 2, 'Au four', 'Baked', 'four gratin', 'oven');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (7, 2, 'Mijoté', 'Simmered', 'casserole', 'stew');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (8, 2, 'Sans cuisson', 'No-cook', '', '');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (9, 3, 'Légumes', 'Vegetables', '', '');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (10, 3, 'Légumineuses', 'Legumes', 'lentilles pois haricots', 'lentils peas beans');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (11, 3, 'Oeufs', 'Eggs', 'oeuf', 'egg');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (12, 3, 'Chocolat', 'Chocolate', 'cacao', 'cocoa');

-- Folders: top-level folders have parent -1.
INSERT INTO FOLDERS (CIDFOLDER, ID_FOLDER_PARENT, TITLE, DESCRIPTION) VALUES (1, -1, 'Plats principaux', 'Repas de tous les jours');
INSERT INTO FOLDERS (CIDFOLDER, ID_FOLDER_PARENT, TITLE, DESCRIPTION) VALUES (2, -1, 'Soupes', 'Soupes et potages');
INSERT INTO FOLDERS (CIDFOLDER, ID_FOLDER_PARENT, TITLE, DESCRIPTION) VALUES (3, -1, 'Desserts', 'Gâteaux, mousses et autres douceurs');

-- Sample recipes; MAINPICTUREFILENAME names an asset picture.
INSERT INTO RECIPES (CIDRECIPE, CIDFOLDER, TITLE, PRESENTATION, PORTIONNAME, INGREDIENTS, INSTRUCTIONS, TAGS, CREATIONDATE, MODIFICATIONDATE,
  PREPTIME, COOKTIME, DIFFICULTY, MAINPICTUREFILENAME, RATING, FAVORITE, TRIED, FREETAGS, NUTRITION_DESCRIPTION, NUTRITION_CALORIES, SYNCH_ENTITY_ID)
VALUES (1, 1, 'Quiche aux poireaux',
  'Une quiche fondante aux poireaux et au fromage, parfaite pour un souper léger avec une salade verte.',
  '6 portions',
  '<ingredients><group title="Pâte"><ingLine>250 g de farine</ingLine><ingLine>125 g de beurre froid en dés</ingLine><ingLine>1 pincée de sel</ingLine><ingLine>60 ml d''eau froide</ingLine></group><group title="Garniture"><ingLine>3 poireaux émincés</ingLine><ingLine>15 ml de beurre</ingLine><ingLine>3 oeufs</ingLine><ingLine>250 ml de crème 15 %</ingLine><ingLine>100 g de gruyère râpé</ingLine><ingLine>Sel et poivre</ingLine></group></ingredients>',
  '<instructions><insLine>Préchauffer le four à 190 °C.</insLine><insLine>Mélanger la farine, le sel et le beurre du bout des doigts, ajouter l''eau et former une boule. Abaisser la pâte et en foncer un moule à tarte.</insLine><insLine>Faire fondre les poireaux dans le beurre pendant 10 minutes.</insLine><insLine>Battre les oeufs avec la crème, saler et poivrer. Ajouter les poireaux et le fromage.</insLine><insLine>Verser sur la pâte et cuire 35 à 40 minutes, jusqu''à ce que la garniture soit prise.</insLine></instructions>',
  '4 6 9 11 ', DATE '2014-03-02', DATE '2014-03-02',
  'PT30M', 'PT40M', 2, 'sample_quiche.jpg', 8, TRUE, TRUE, 'brunch', '1 pointe', '380', '792d706b-bcdb-4a88-9241-c2f401ef9d4e');
INSERT INTO RECIPES (CIDRECIPE, CIDFOLDER, TITLE, PRESENTATION, PORTIONNAME, INGREDIENTS, INSTRUCTIONS, TAGS, CREATIONDATE, MODIFICATIONDATE,
  PREPTIME, COOKTIME, DIFFICULTY, MAINPICTUREFILENAME, RATING, FAVORITE, TRIED, FREETAGS, SYNCH_ENTITY_ID)
VALUES (2, 2, 'Soupe aux lentilles',
  'Une soupe réconfortante et nourrissante, prête en moins d''une heure.',
  '4 portions',
  '<ingredients><ingLine>250 ml de lentilles vertes rincées</ingLine><ingLine>1 oignon haché</ingLine><ingLine>2 carottes en dés</ingLine><ingLine>2 branches de céleri en dés</ingLine><ingLine>1 gousse d''ail hachée</ingLine><ingLine>1,5 litre de bouillon de légumes</ingLine><ingLine>15 ml d''huile d''olive</ingLine><ingLine>5 ml de cumin moulu</ingLine></ingredients>',
  '<instructions><insLine>Dans une grande casserole, faire revenir l''oignon, l''ail, les carottes et le céleri dans l''huile pendant 5 minutes.</insLine><insLine>Ajouter le cumin, les lentilles et le bouillon. Porter à ébullition.</insLine><insLine>Laisser mijoter à couvert 40 minutes, jusqu''à ce que les lentilles soient tendres. Rectifier l''assaisonnement.</insLine></instructions>',
  '4 5 7 10 ', DATE '2014-03-05', DATE '2014-03-05',
  'PT15M', 'PT45M', 1, 'sample_soup.jpg', 7, FALSE, TRUE, '', '94560c55-2340-430c-9a06-6990c1b7bc74');
INSERT INTO RECIPES (CIDRECIPE, CIDFOLDER, TITLE, PRESENTATION, PORTIONNAME, INGREDIENTS, INSTRUCTIONS, TAGS, CREATIONDATE, MODIFICATIONDATE,
  PREPTIME, COOLINGTIME, DIFFICULTY, MAINPICTUREFILENAME, RATING, FAVORITE, TRIED, FREETAGS, SYNCH_ENTITY_ID)
VALUES (3, 3, 'Mousse au chocolat',
  'La mousse au chocolat classique, légère et intense, sans cuisson.',
  '6 portions',
  '<ingredients><ingLine>200 g de chocolat noir</ingLine><ingLine>6 oeufs, blancs et jaunes séparés</ingLine><ingLine>30 ml de sucre</ingLine><ingLine>1 pincée de sel</ingLine></ingredients>',
  '<instructions><insLine>Faire fondre le chocolat au bain-marie et laisser tiédir.</insLine><insLine>Incorporer les jaunes d''oeufs un à un au chocolat.</insLine><insLine>Monter les blancs en neige ferme avec le sel, puis ajouter le sucre.</insLine><insLine>Incorporer délicatement les blancs au chocolat en trois fois.</insLine><insLine>Répartir dans des coupes et réfrigérer au moins 3 heures.</insLine></instructions>',
  '5 8 11 12 ', DATE '2014-03-09', DATE '2014-03-09',
  'PT20M', 'PT3H', 2, 'sample_mousse.jpg', 9, TRUE, FALSE, 'fête', '054a859d-720a-4d1e-b7fe-df453a07c229');
